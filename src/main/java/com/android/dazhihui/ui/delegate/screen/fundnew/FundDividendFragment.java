/*
 * Adds a change of dividend method to the fund query list inherited from FundNormalQueryFragment.
 * fillItem opens an option dialog for one fund. Confirming a choice sends request 11914 with the
 * fund code and the chosen value. handleResponse shows the server's answer, and on success a
 * result dialog reloads the list once it is confirmed.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.text.TextUtils;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.screen.fundnew.entity.FundItem;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class FundDividendFragment extends FundNormalQueryFragment {

    /**
     * Kept so that handleResponse can tell this fragment's reply from others by identity.
     */
    private TradeRequest2 dividendRequest;

    @Override
    public final void fillItem(final FundItem item, final QueryParams entrustParams, String[] values, String[] fields) {
        final OptionSelectDialog dialog = new OptionSelectDialog();
        // keepOpenOnce is called here and again on an empty choice, just before the prompt is
        // shown.
        dialog.keepOpenOnce();
        // Each option holds a number and a label separated by a comma: 1 for cash dividend, 4 for
        // dividend reinvestment.
        List<String> dialogItems = new ArrayList<String>();
        dialogItems.add("1,现金分红");
        dialogItems.add("4,红利再投");

        // The title field gets the fund name and code, while setTitle gets the fixed heading
        // "Change dividend method".
        dialog.title = item.stockName + " (" + item.stockCode + ")";
        dialog.setTitle("修改分红方式");
        dialog.addOptions(dialogItems);
        dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                // The choice is taken from the value clearListeners returns; an empty value stops
                // here without sending any request.
                String dividentStr = dialog.clearListeners();
                if (TextUtils.isEmpty(dividentStr)) {
                    dialog.keepOpenOnce();
                    showMessage("请选择分红方式");
                    return;
                }
                // The value sent under 1096 comes from a second clearListeners call.
                String divident = dialog.clearListeners();
                // When not logged in no request goes out, yet the dialog still closes.
                if (TradeSession.isLoggedIn()) {
                    TradeResult result = TradeSession.create("11914")
                            .put("1090", item.stockCode)
                            .put("1096", divident);
                    Packet2[] packets = {new Packet2(result.getData())};
                    dividendRequest = new TradeRequest2(packets);
                    registRequestListener(dividendRequest);
                    sendRequest(dividendRequest, true);
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("取消", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                dialog.dismiss();
            }
        });

        // Not cancelable, so the dialog closes only through its confirm or cancel button.
        dialog.setCancelable(false);
        dialog.showIfAttached(getActivity());
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        TradeResponse2 response2 = (TradeResponse2) response;
        Packet2 packet = response2.packet;
        // A reply without a packet is ignored; only the dividend request's reply is handled here.
        if (packet == null) {
            return;
        }

        if (requestHandle == dividendRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (result.isSuccess()) {
                // Success shows field 1208 of the first row in a reloading dialog; failure shows
                // the 21009 message with no reload.
                showResultDialog(result.getString(0, "1208"), true);
            } else {
                showMessage(result.getMessage("21009"));
            }
        }
    }

    /** The server's answer in a dialog; with refresh the list is loaded again once it is confirmed. */
    private void showResultDialog(String msg, boolean refresh) {
        BaseDialog dialog = new BaseDialog();
        dialog.content = msg;
        // The only caller in this class passes true.
        dialog.setConfirmButton("确定", refresh ? new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                reload();
            }
        } : null);
        dialog.showIfAttached(getActivity());
    }
}
