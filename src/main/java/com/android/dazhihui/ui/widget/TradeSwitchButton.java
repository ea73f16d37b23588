/*
 * A two-segment toggle inflated from a layout. Tapping the left or right text selects that side,
 * marks it selected and the other unselected, and stores the side in switchSide for getSwitchSide.
 * Choosing the right side, by a tap or through setSelectButton, also clears the shared
 * TradeSession.switchFlag. The left side is selected when the view is constructed.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;

public class TradeSwitchButton extends LinearLayout {
    public SwitchListener switchListener;
    private TextView leftText;
    private TextView rightText;
    /**
     * 0 means left and 1 means right; any other value is stored but changes no highlight.
     */
    private int switchSide;
    private String leftLabel = "A股";
    private String rightLabel = "港美";

    public TradeSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TradeSwitchButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context mContext) {
        // Inflating with this as the root attaches the layout's children here; the layout must
        // provide the left_text and right_text TextViews.
        LayoutInflater.from(mContext).inflate(R.layout.trade_login_switch_button, this);
        setOrientation(LinearLayout.HORIZONTAL);
        this.leftText = (TextView) findViewById(R.id.left_text);
        this.leftText.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                TradeSwitchButton.this.selectSide(0);
            }
        });
        this.rightText = (TextView) findViewById(R.id.right_text);
        this.rightText.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                TradeSwitchButton.this.selectSide(1);
            }
        });
        // The initial left selection leaves TradeSession.switchFlag untouched.
        selectSide(0);
    }

    public void setButtonSwitchListener(SwitchListener l) {
        this.switchListener = l;
    }

    private void selectSide(int side) {
        this.switchSide = side;
        switch (side) {
            case 0:
                this.leftText.setSelected(true);
                this.rightText.setSelected(false);
                return;
            case 1:
                TradeSession.switchFlag = false;
                this.leftText.setSelected(false);
                this.rightText.setSelected(true);
                return;
            default:
                return;
        }
    }

    /**
     * Public path with the same effect as a tap, including clearing switchFlag for side 1. Other
     * values update switchSide but leave both highlights as they were.
     */
    public void setSelectButton(int side) {
        this.switchSide = side;
        switch (side) {
            case 0:
                this.leftText.setSelected(true);
                this.rightText.setSelected(false);
                return;
            case 1:
                TradeSession.switchFlag = false;
                this.leftText.setSelected(false);
                this.rightText.setSelected(true);
                return;
            default:
                return;
        }
    }

    public int getSwitchSide() {
        return this.switchSide;
    }

    public interface SwitchListener {
    }
}
