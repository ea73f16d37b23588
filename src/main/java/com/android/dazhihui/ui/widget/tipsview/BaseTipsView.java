package com.android.dazhihui.ui.widget.tipsview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A guide laid over the whole screen once: a short text and a button. The first show(activity)
 * puts it over the activity's content; after it has been dismissed it is not shown again (kept in
 * the "tips" preferences under the view's key).
 */
public abstract class BaseTipsView extends FrameLayout {

    /** The button of the guide was pressed. */
    public interface TipsListener {
        void onSure(BaseTipsView tipsView);
    }

    private static final String PREFS = "tips";
    private TipsListener sureListener;

    public BaseTipsView(Context context) {
        super(context);
        setBackgroundColor(0xB0000000);
        // The guide takes every touch, so the screen under it can't be used until it is closed.
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView text = new TextView(context);
        text.setText(getTipsText());
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        box.addView(text);
        Button sure = new Button(context);
        sure.setText("我知道了");
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onSure(BaseTipsView.this);
                } else if (getContext() instanceof Activity) {
                    dismiss((Activity) getContext());
                }
            }
        });
        box.addView(sure);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /** The key the guide is remembered by once it has been seen. */
    protected abstract String getTipsKey();

    /** What the guide tells. */
    protected abstract String getTipsText();

    public void setOnSureListener(TipsListener listener) {
        sureListener = listener;
    }

    /** Whether the guide has been seen and closed before. */
    public boolean wasShown() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(getTipsKey(), false);
    }

    /** Lays the guide over the activity's content, unless it has been seen or is showing already. */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || wasShown() || getParent() != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Takes the guide off the screen and remembers that it has been seen. */
    public void dismiss(Activity activity) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(getTipsKey(), true).apply();
    }
}
