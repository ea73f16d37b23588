/*
 * Shows short text toasts through one shared static Toast, and each entry point cancels whichever
 * toast is current before replacing it. showThrottled builds a centred, single-line toast but
 * drops calls that arrive within 2.5 seconds of the last one it showed. showWithBorder, also
 * reached through showTimedToast, wraps the text in a bordered layout and cancels itself after
 * three seconds using a CountDownTimer. showCentered uses the platform's default toast layout.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import android.view.Gravity;
import android.util.TypedValue;
import android.graphics.Color;

public final class ToastMaker {
    /**
     * The toast most recently shown by any entry point, or null once it has been cancelled.
     */
    static Toast toast;
    /**
     * Read and written only by showThrottled; it starts at 0, so the first call always shows.
     */
    private static long lastShowTime;
    /**
     * Pending auto-hide for showWithBorder, cancelled when the next showWithBorder call starts.
     */
    private static CountDownTimer dismissTimer;

    /**
     * Strokes a 2px rectangle around the children after they draw. The right and bottom edges are
     * pulled in by the stroke width, so a 200x50 layout gets a rectangle from 0,0 to 198,48.
     */
    private static class ToastLinearLayout extends LinearLayout {
        private Paint borderPaint = new Paint();

        public ToastLinearLayout(Context context) {
            super(context);
            init();
        }

        public ToastLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ToastLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            this.borderPaint.setColor(-1439005729);
        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setStrokeWidth(2.0f);
            canvas.drawRect(0.0f, 0.0f, ((float) getWidth()) - this.borderPaint.getStrokeWidth(), ((float) getHeight()) - this.borderPaint.getStrokeWidth(), this.borderPaint);
            canvas.restore();
        }
    }

    public static void showThrottled(Context context, String toastString) {
        // Ignore calls within 2.5 seconds of the previous toast
        if (System.currentTimeMillis() - lastShowTime >= 2500) {
            // The timestamp moves only when a toast is actually shown. Example: shown at t=0, a
            // call at 2000 ms is dropped and a call at 2600 ms is shown.
            lastShowTime = System.currentTimeMillis();
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LinearLayout toastLayout = new LinearLayout(context);
            TextView tv = new TextView(context);
            tv.setBackgroundResource(R.drawable.stock_chart_toast_bg);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dip12);
            tv.setPadding(padding, padding, padding, padding);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            tv.setTextColor(Color.WHITE);
            tv.setText(toastString);
            // The 2px margins on every side leave a thin strip of the layout visible around the
            // text.
            LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tvparam.leftMargin = 2;
            tvparam.topMargin = 2;
            tvparam.rightMargin = 2;
            tvparam.bottomMargin = 2;
            toastLayout.addView(tv, tvparam);
            toast.setView(toastLayout);
            toast.show();
        }
    }

    public static void showWithBorder(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
        // Kept final so the timer can check that the shared toast is still this one.
        final Toast newToast = new Toast(context);
        // 0 is Toast.LENGTH_SHORT.
        newToast.setDuration(0);
        toast = newToast;
        LinearLayout layout = new ToastLinearLayout(context);
        TextView text = new TextView(context);
        text.setBackgroundColor(-1442840576);
        int padding0 = context.getResources().getDimensionPixelSize(R.dimen.dip8);
        int padding2 = context.getResources().getDimensionPixelSize(R.dimen.dip35);
        text.setPadding(padding2, padding0, padding2, padding0);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setTextSize(18.0f);
        text.setTextColor(Color.WHITE);
        text.setText(msg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 2;
        lp.topMargin = 2;
        lp.rightMargin = 2;
        lp.bottomMargin = 2;
        layout.addView(text, lp);
        toast.setView(layout);
        toast.show();
        // Hide the toast after three seconds
        dismissTimer = new CountDownTimer(3000, 1000) {
            public final void onTick(long millisUntilFinished) {
            }

            public final void onFinish() {
                // If a later call has already replaced the shared toast, the newer toast is left
                // alone.
                if (ToastMaker.toast == newToast) {
                    ToastMaker.toast.cancel();
                    ToastMaker.toast = null;
                }
            }
        }.start();
    }

    /** The bordered toast that hides itself after three seconds. */
    public static void showTimedToast(Context context, String msg) {
        showWithBorder(context, msg);
    }

    /**
     * Does not cancel dismissTimer, but the identity check in onFinish keeps that timer from
     * hiding this toast.
     */
    public static void showCentered(Context context, String toastString) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, toastString, Toast.LENGTH_SHORT);
        // 17 is Gravity.CENTER.
        toast.setGravity(17, 0, 0);
        toast.show();
    }
}
