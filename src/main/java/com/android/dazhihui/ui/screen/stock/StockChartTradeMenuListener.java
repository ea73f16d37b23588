/*
 * Item-click handler for the chart's trade popup menu that closes the popup and, for a loaded
 * stock, starts a trade screen through TradeSession. It passes the stock type, the code and a mode
 * number chosen by menu position. The menu layout it assumes depends on the stock type and, for
 * types 1 and 16, on whether a trade session is logged in and what its session type is. Each trade
 * it starts is preceded by a recordAction call with the stock code.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.util.Functions;

final class StockChartTradeMenuListener implements AdapterView.OnItemClickListener {
    final StockChartFragment fragment;

    StockChartTradeMenuListener(StockChartFragment stockChartFragment) {
        this.fragment = stockChartFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The popup is dismissed before the null check, so it closes even when no stock is loaded.
        this.fragment.popupWindow.dismiss();
        if (this.fragment.stockVo == null) {
            return;
        }
        int type = this.fragment.stockVo.getType();
        String code = this.fragment.stockVo.getCode();
        Bundle bundle = new Bundle();
        if (type == 1 || type == 16) {
            // Types 1 and 16 need a logged-in session. Without one, or with a session type not
            // matched below, the click only closes the popup.
            if (TradeSession.isLoggedIn() && TradeSession.sessionType == 1) {
                // Session type 1 has seven entries. Positions 0 to 5 log distinct action codes,
                // and position 6 logs 1142, the code every other entry in this handler uses.
                if (position == 0) {
                    Functions.recordAction(code, 1379);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 3);
                } else if (position == 1) {
                    Functions.recordAction(code, 1362);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 17);
                } else if (position == 2) {
                    Functions.recordAction(code, 1380);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 4);
                } else if (position == 3) {
                    Functions.recordAction(code, 1363);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 18);
                } else if (position == 4) {
                    Functions.recordAction(code, 1381);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 6);
                } else if (position == 5) {
                    Functions.recordAction(code, 1382);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 7);
                } else if (position == 6) {
                    Functions.recordAction(code, 1142);
                    // This entry passes a null code instead of the stock code.
                    TradeSession.startTrade(this.fragment.getActivity(), type, null, 5);
                }
            } else if (TradeSession.isLoggedIn() && TradeSession.sessionType == TradeSession.SESSION_TYPE_OPTION) {
                if (position == 0) {
                    Functions.recordAction(code, 1142);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 19);
                } else if (position == 1) {
                    Functions.recordAction(code, 1142);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 20);
                } else if (position == 2) {
                    Functions.recordAction(code, 1142);
                    TradeSession.startTrade(this.fragment.getActivity(), type, null, 21);
                }
            } else if (TradeSession.isLoggedIn() && TradeSession.sessionType == 0) {
                if (position == 0) {
                    Functions.recordAction(code, 1142);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 0);
                } else if (position == 1) {
                    Functions.recordAction(code, 1142);
                    TradeSession.startTrade(this.fragment.getActivity(), type, code, 1);
                } else if (position == 2) {
                    Functions.recordAction(code, 1142);
                    TradeSession.startTrade(this.fragment.getActivity(), type, null, 8);
                }
            }
        } else if (Functions.isHkType(type)) {
            if (position == 0) {
                Functions.recordAction(code, 1142);
                TradeSession.startTrade(this.fragment.getActivity(), type, code, 11);
            } else if (position == 1) {
                Functions.recordAction(code, 1142);
                TradeSession.startTrade(this.fragment.getActivity(), type, code, 13);
            }
        }
    }
}
