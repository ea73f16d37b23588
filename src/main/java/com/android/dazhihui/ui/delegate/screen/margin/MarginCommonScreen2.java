package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The screen of one special credit trade (MarginSpecialMenu, MarginHKHQMenu, the lists of
 * MarginQueryFragment): "mode" 0 financing buy, 1 short sell, 2 repaying cash (type 0 in cash,
 * 1 by selling stock), 3 repaying stock (type 0 with stock held, 1 by buying stock); "scode" a stock
 * to start with. Page 0 is the form, page 1 the list of the stocks the trade is open to (header
 * right text); a row of the list comes back to page 0 with its code.
 */
public class MarginCommonScreen2 extends TradeBaseFragmentActivity {
    /** Order type (MarginGeneralEntrust's "type") of each mode. */
    private static final int[] ENTRUST_TYPES = {2, 3, 5, 4};
    private static final String[] TITLES = {"融资买入", "融券卖出", "卖券还款", "买券还券"};

    public String code;
    public String extraCode;
    private int mode;
    private int type;

    @Override
    public void readArguments(Bundle extras) {
        mode = Math.max(0, Math.min(3, extras.getInt("mode")));
        type = extras.getInt("type");
        code = extras.getString("scode");
        if (title == null) {
            title = isDirect() ? (mode == 2 ? "现金还款" : "现券还券") : TITLES[mode];
        }
    }

    /** Cash and held-stock repayments go straight to the debt, not through an order. */
    private boolean isDirect() {
        return (mode == 2 || mode == 3) && type == 0;
    }

    public void showPage(int page) {
        switchFragment(page);
    }

    @Override
    public BaseFragment createFragment(int page) {
        Bundle args = new Bundle();
        BaseFragment fragment;
        if (page == 1) {
            fragment = new MarginQueryFragment();
            args.putInt("category", mode == 1 ? 12154 : 12252);
            args.putBoolean("gotoFlag", true);
        } else if (isDirect()) {
            fragment = new MarginDirectEntrust();
            args.putInt("type", mode == 2 ? 0 : 1);
            if (mode == 3) {
                // returning held stock picks the stock from the open short debts
                args.putInt("category", 12028);
            }
        } else {
            fragment = new MarginCommonEntrust();
            args.putInt("type", ENTRUST_TYPES[mode]);
            args.putString("scode", code);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        super.configureHeader(context, config);
        if (!isDirect()) {
            config.flags |= DzhHeader.FLAG_RIGHT_TEXT;
            config.rightText = "标的证券";
        }
    }

    @Override
    public boolean onHeaderClick(View view) {
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == DzhHeader.TAG_RIGHT) {
            showPage(1);
            return true;
        }
        return super.onHeaderClick(view);
    }
}
