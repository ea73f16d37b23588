package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 交易的页签切换页面: 标题栏, 一排页签 ({@link #menuItems}) 和所选页签的子页面.
 * The opener's extras give "name_Mark" ({@link #title}); a subclass reads more of them in
 * readArguments, fills menuItems in initMenuItems (from title) and builds the page of the
 * selected tab ({@link #currentIndex}) in createFragment. One tab only: the strip is hidden.
 */
public abstract class TradeBaseNewFragmentActivity extends DelegateBaseActivity
        implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    protected DzhHeader header;
    protected Resources resources;
    /** The extras the screen was opened with (never null). */
    protected Bundle extras;
    protected String title;
    /** The tab names. */
    protected String[] menuItems;
    /** The selected tab. */
    protected int currentIndex;
    /** The page shown. */
    protected BaseFragment fragment;

    private LinearLayout tabStrip;
    private BaseFragment[] pages;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        resources = getResources();
        Bundle data = getIntent().getExtras();
        extras = data != null ? data : new Bundle();
        title = extras.getString("name_Mark");
        readArguments(extras);
        initMenuItems();
        setContentView(R.layout.trade_base_tab_activity);
        header = (DzhHeader) findViewById(R.id.tradeBaseTab_header);
        header.setup(this, this);
        tabStrip = (LinearLayout) findViewById(R.id.tradeBaseTab_tabs);
        buildTabs();
        selectTab(0);
    }

    /** Reads what the subclass needs from the opener's extras. */
    public void readArguments(Bundle data) {
    }

    /** Fills menuItems. */
    protected abstract void initMenuItems();

    /** The page of the tab at currentIndex, or null for none. */
    public abstract BaseFragment createFragment(int index);

    private void buildTabs() {
        int count = menuItems == null ? 0 : menuItems.length;
        pages = new BaseFragment[count];
        tabStrip.removeAllViews();
        tabStrip.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; i++) {
            pages[i] = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tradeBaseTab_" + i);
            TextView tab = new TextView(this);
            tab.setText(menuItems[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTag(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab((Integer) v.getTag());
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Shows the page of tab index, building it the first time. */
    public void selectTab(int index) {
        if (pages == null || index < 0 || index >= pages.length) {
            return;
        }
        currentIndex = index;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == index);
            ((TextView) tab).setTextColor(i == index ? 0xFF3B7CE8 : 0xFF666666);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i != index && pages[i] != null) {
                transaction.hide(pages[i]);
            }
        }
        if (pages[index] == null) {
            pages[index] = createFragment(index);
            if (pages[index] != null) {
                transaction.add(R.id.tradeBaseTab_content, pages[index], "tradeBaseTab_" + index);
            }
        } else {
            transaction.show(pages[index]);
        }
        fragment = pages[index];
        transaction.commitAllowingStateLoss();
    }

    public DzhHeader getTitleBar() {
        return header;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == DzhHeader.TAG_LEFT) {
            finish();
            return true;
        }
        return false;
    }
}
