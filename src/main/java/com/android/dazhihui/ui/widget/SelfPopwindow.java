package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * The detail window of the trade and fund screens: a title with a close button over the content a
 * screen puts in, shown in the middle of the screen or under a view.
 */
public class SelfPopwindow extends PopupWindow {

    private final View frame;
    private final TextView titleView;
    private final FrameLayout contentLayout;

    public SelfPopwindow(Context context) {
        super(context);
        frame = LayoutInflater.from(context).inflate(R.layout.self_popwindow, null);
        titleView = (TextView) frame.findViewById(R.id.popwin_title);
        contentLayout = (FrameLayout) frame.findViewById(R.id.popwin_content);
        frame.findViewById(R.id.popwin_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setContentView(frame);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The large-print mode of the screens: the title in larger text. */
    public void useLargeText() {
        titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 20);
    }

    /** Puts {@code view} under the title, in place of what was there. */
    @Override
    public void setContentView(View view) {
        if (contentLayout == null) {
            super.setContentView(view);
            return;
        }
        contentLayout.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentLayout.addView(view);
        }
    }

    /** Shows the window in the middle of the window that holds {@code parent}. */
    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
