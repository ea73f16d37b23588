package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * The title bar of the main screen's channels. init names the channel (type 11 home, 3 news;
 * a given title wins); refresh restyles it for the current look. It listens to AppContext while
 * its page runs requests, and stops on stopRefresh.
 */
public class DzhMainHeader extends LinearLayout implements AppContext.Listener {
    private final TextView titleView;
    private Activity activity;

    public DzhMainHeader(Context context) {
        this(context, null);
    }

    public DzhMainHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(Activity activity, int type, String title) {
        this.activity = activity;
        if (title == null) {
            String[] names = getResources().getStringArray(R.array.main_tab_names);
            if (type == 11) {
                title = names[0];
            } else if (type == 3) {
                title = names[2];
            }
        }
        titleView.setText(title);
        refresh();
    }

    /** Restyles the bar for the app's current look. */
    public void refresh() {
        if (AppSettings.getInstance().lookFace == LookFace.WHITE) {
            setBackgroundColor(0xFF1A70E4);
        } else {
            setBackgroundColor(0xFF202329);
        }
        titleView.setTextColor(0xFFFFFFFF);
    }

    public void stopRefresh() {
        AppContext.getInstance().unregister(this);
    }

    @Override
    public void onNotified(byte dataType) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }
}
