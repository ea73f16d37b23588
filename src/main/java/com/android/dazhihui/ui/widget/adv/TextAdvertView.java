/*
 * Wraps an AdvertView that shows a text advert. The wrapper sizes the advert's close button and
 * listens for its state changes. It also supplies the text style the advert applies to its
 * TextView. Its own background, seen through a 1 px padding, forms a themed border, and its
 * visibility follows both the advert's state and the shown flag set through setShown.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import android.view.Gravity;

public class TextAdvertView extends RelativeLayout implements AdvertView.CustomTextAdStyle, AdvertView.OnAdvertStateChangeListener {
    private AdvertView advertView;
    private int padding;

    public TextAdvertView(Context context) {
        this(context, null);
    }

    public TextAdvertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextAdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This padding sizes the close button and pads the advert text on all four sides.
        this.padding = (int) this.getResources().getDimension(R.dimen.dip7);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.advertView = new AdvertView(this.getContext());
        this.addView(this.advertView, layoutParams);
        ImageButton imageButton = this.advertView.getAdvCloseButton();
        // The close button must carry FrameLayout.LayoutParams, or this cast throws
        // ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageButton.getLayoutParams();
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the button is a square of the padding plus 14sp
        // in pixels. For example, a 14 px padding and 14sp at 28 px give 42 x 42.
        lp.height = (int) ((float) this.padding + TypedValue.applyDimension(2, 14.0F, this.getResources().getDisplayMetrics()));
        lp.width = lp.height;
        lp.setMargins(0, 0, (int) this.getResources().getDimension(R.dimen.dip10), 0);
        imageButton.setLayoutParams(lp);
        imageButton.setImageResource(R.drawable.icon_close_advert);
        this.advertView.setOnAdvertStateChangeListener(this);
        // The top, left and right edges show a 1 px line of this layout's background around the
        // advert.
        this.setPadding(1, 1, 1, 0);
        this.advertView.setCustomTextAdStyle(this);
        // Starts with the BLACK theme and stays hidden until setShown(true).
        applyTheme(LookFace.BLACK);
        this.setShown(false);
    }

    public AdvertView getAdvertView() {
        return this.advertView;
    }

    @Override
    public final void applyTextStyle(TextView textView, LookFace lookFace) {
        if(lookFace == LookFace.BLACK) {
            this.setBackgroundColor(-14143429);
            this.advertView.setBackgroundColor(-1314);
        } else if(lookFace == LookFace.WHITE) {
            this.setBackgroundColor(-2697514);
            this.advertView.setBackgroundColor(-1569);
        }

        textView.setTextColor(-14540254);
        textView.setTextSize(14.0F);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setPadding(this.padding, this.padding, this.padding, this.padding);
    }

    @Override
    public final void onStateChanged(int showSatatus) {
        if(showSatatus == 1 && this.advertView.shown) {
            this.setVisibility(View.VISIBLE);
        } else if(showSatatus == 2) {
            this.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the same border colours as applyTextStyle, then calls advertView.refresh().
     */
    public final void applyTheme(LookFace face) {
        if(face == LookFace.BLACK) {
            this.setBackgroundColor(-14143429);
        } else if(face == LookFace.WHITE) {
            this.setBackgroundColor(-2697514);
        }

        this.advertView.refresh();
    }

    /**
     * Sets the flag that onStateChanged checks and applies the matching visibility at once.
     */
    public final void setShown(boolean shown) {
        this.advertView.shown = shown;
        if(shown) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }

    }
}
