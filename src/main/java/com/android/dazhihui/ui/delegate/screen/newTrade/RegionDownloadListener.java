/*
 * Fetches the branch list text from the trade server while a loading dialog is shown. onResult
 * builds a 10004 request carrying client info, sends it through NetworkManager, and its anonymous
 * ResponseListener dismisses the dialog on each of its three paths. A successful reply hands field
 * 1208 of the first row, passed through Functions.safeString, to the callback. Network errors and
 * timeouts are forwarded to the same callback. A failed connection check or an unsuccessful result
 * ends the exchange without calling the callback.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.app.Activity;
import android.app.Dialog;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.Dialogs;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.task.QueryCallback;
import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.util.Functions;

public final class RegionDownloadListener implements RequestTask.Listener {
    final RegionLoader loader;

    public RegionDownloadListener(RegionLoader loader, Activity activity) {
        this.loader = loader;
        this.activity = activity;
    }

    final Activity activity;

    @Override
    public final void onResult(final QueryCallback callback) {
        // The dialog is created before the request is built so that every listener path below can
        // dismiss it.
        final Dialog dialog = Dialogs.showLoading(activity);
        TradeResult req = new TradeResult("10004")
                .put("1205", "13")
                .put("1208", "0")
                .put("1750", TradeSession.getClientInfo());

        Packet2[] packets = {new Packet2(req.toBytes())};
        TradeRequest2 request = new TradeRequest2(packets);
        request.setListener(new ResponseListener() {
            @Override
            public void handleResponse(RequestHandle handle, Response response) {
                dialog.dismiss();
                Packet2 p = ((TradeResponse2) response).packet;

                // When checkConnected reports no connection, the method returns after the dialog
                // is closed and the callback receives nothing for this request.
                boolean connected = Packet2.checkConnected(p, activity);
                if (!connected) {
                    return;
                }
                TradeResult res = TradeResult.fromPayload(p.payload);

                if (!res.isSuccess()) {
                    // A failed result only shows a toast, and the callback is not called.
                    Dialogs.showToast("读取营业部列表失败！", activity);
                    return;
                }

                callback.onResult(Functions.safeString(res.getValue(0, "1208")));
            }

            @Override
            public void netException(RequestHandle handle, Exception exception) {
                dialog.dismiss();
                // The exception is passed on unchanged with the same handle, so the caller can
                // tell which request failed.
                callback.netException(handle, exception);
            }

            @Override
            public void handleTimeout(RequestHandle handle) {
                dialog.dismiss();
                // Timeouts are forwarded the same way, after the dialog is closed.
                callback.handleTimeout(handle);
            }
        });
        NetworkManager.getInstance().send(request);
    }
}
