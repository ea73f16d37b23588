package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The tip a page shows in place of its content while it loads (show type 0) or when loading
 * failed (show type 1: a message that retries when tapped).
 */
public class PageLoadTip extends LinearLayout {
    public static final int SHOW_LOADING = 0;
    public static final int SHOW_ERROR = 1;

    private final ProgressBar progress;
    private final TextView message;

    public PageLoadTip(Context context) {
        this(context, null);
    }

    public PageLoadTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The loading look; the tip's own visibility stays as its layout gives it.
        message.setVisibility(View.GONE);
    }

    /** Shows the page as loading (0) or as failed (1); the tip itself becomes visible. */
    public void setShowType(int type) {
        setVisibility(View.VISIBLE);
        progress.setVisibility(type == SHOW_LOADING ? View.VISIBLE : View.GONE);
        message.setVisibility(type == SHOW_LOADING ? View.GONE : View.VISIBLE);
        if (type == SHOW_LOADING) {
            setOnClickListener(null);
            setClickable(false);
        }
    }

    /** Shows text that runs retry when the tip is tapped. */
    public void showError(String text, View.OnClickListener retry) {
        setShowType(SHOW_ERROR);
        message.setText(text);
        setOnClickListener(retry);
    }

    public void showRetry(String text, View.OnClickListener retry) {
        showError(text, retry);
    }
}
