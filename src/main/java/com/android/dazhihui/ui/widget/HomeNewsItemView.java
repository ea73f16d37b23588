/*
 * Builds a home-screen news block by inflating a layout with a title, a "more" button, a divider,
 * an image and a non-scrolling list, and adding it as its only child. Callers give the list its
 * adapter through setListAdapter and give the more button its link through setMoreUrl. Tapping the
 * button opens MoreNewsListScreen with that link, type 1 and the current title text. applyTheme
 * recolours the views from the app-wide lookFace and then refreshes the adapter, so an adapter
 * must be set before any theme call.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;

public class HomeNewsItemView extends RelativeLayout {
    public TextView titleView;
    private TextView moreButton;
    private NoScrollListView listView;
    String moreUrl;
    Context context;
    private View divider;
    public ImageView researchImage;
    private View rootView;
    public LookFace theme;

    public HomeNewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeNewsItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with a null parent skips the layout root's layout_ attributes; addView below
        // then attaches it with this RelativeLayout's default parameters.
        rootView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.home_news_item, null);
        titleView = (TextView) rootView.findViewById(R.id.home_news_name);
        moreButton = (TextView) rootView.findViewById(R.id.home_news_more_button);
        divider = rootView.findViewById(R.id.divider);
        researchImage = (ImageView) rootView.findViewById(R.id.research_img);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HomeNewsItemView.this.context, MoreNewsListScreen.class);
                Bundle bundle = new Bundle();
                // moreUrl is read at click time, so a setMoreUrl call made after construction
                // still takes effect; if it was never called the extra is null.
                bundle.putString("url", moreUrl);
                bundle.putInt("type", 1);
                bundle.putString("name", titleView.getText().toString());
                intent.putExtras(bundle);
                HomeNewsItemView.this.context.startActivity(intent);
            }
        });
        listView = (NoScrollListView) rootView.findViewById(R.id.home_news_list);

        addView(rootView);
    }

    public void setListAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setMoreUrl(String _url) {
        moreUrl = _url;
    }

    public final void setWhiteTheme() {
        // The field is only recorded here; applyTheme picks its colours from AppConfig2's
        // lookFace, not from this field.
        theme = LookFace.WHITE;
        applyTheme();
    }

    public final void applyTheme() {
        if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
            divider.setBackgroundColor(0xff13232c);
            titleView.setTextColor(0xffd6e0ed);
            rootView.setBackgroundColor(0xff262d38);
            moreButton.setTextColor(0xff939495);
        } else {
            divider.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_grey));
            titleView.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
            rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
            moreButton.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
