/*
 * Decides which offer-repurchase screen to open by sending one trade query for the logged-in user
 * and routing on the reply. One shared instance, created lazily through the nested holder, keeps
 * the caller's Context and the latest request between calls. check must run first. The three
 * listener callbacks close the caller's loading dialog, then act only when the reply belongs to
 * that stored request.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.Functions;

public final class OfferRepurchaseChecker implements ResponseListener {
    /**
     * Held by the shared instance from check until a callback; it is set back to null only on a
     * network error or timeout for the current request.
     */
    private Context context;
    /**
     * Only the latest request is stored, so after a newer check call any reply to an earlier
     * request is ignored.
     */
    private TradeRequest2 request;

    /**
     * The instance is built when this holder class is first initialised, which the JVM does once,
     * on the first call to get.
     */
    public static final class Holder {
        private static final OfferRepurchaseChecker INSTANCE = new OfferRepurchaseChecker();

        public static OfferRepurchaseChecker get() {
            return INSTANCE;
        }
    }

    private OfferRepurchaseChecker() {
        this.request = null;
    }

    public static OfferRepurchaseChecker getInstance() {
        return Holder.get();
    }

    /**
     * The request is sent only when logged in, but the loading dialog is shown either way when the
     * context is a BaseActivity, and it is made cancelable.
     */
    public final void check(Context context) {
        this.context = context;
        if (TradeSession.isLoggedIn()) {
            TradeResult data = TradeSession.createRequest("12376").put("1026", "3");
            TradeRequest2 tradeRequest = new TradeRequest2(new Packet2[]{new Packet2(data.getBytes())});
            this.request = tradeRequest;
            tradeRequest.setListener(this);
            NetworkManager.getInstance().sendRequest(this.request);
        }
        if (this.context != null && (this.context instanceof BaseActivity)) {
            Dialog loadingDialog = ((BaseActivity) this.context).getLoadingDialog();
            // A dialog that is already showing is left as it is, so repeated calls don't show it
            // again.
            if (!loadingDialog.isShowing()) {
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
        }
    }

    private void dismissLoading() {
        if (this.context != null && (this.context instanceof BaseActivity)) {
            Dialog loadingDialog = ((BaseActivity) this.context).getLoadingDialog();
            loadingDialog.setCancelable(true);
            loadingDialog.dismiss();
        }
    }

    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
        // Runs before any check, so the dialog closes even when the reply is dropped below.
        dismissLoading();
        Packet2 packet2 = ((TradeResponse2) response).packet;
        // Nothing further happens unless the packet passes the connection check against this
        // context.
        if (Packet2.checkConnected(packet2, this.context)) {
            TradeResult result = TradeResult.parse(packet2.payload);
            if (requestHandle == this.request) {
                if (result.isSuccess()) {
                    if (result.getRowCount() > 0) {
                        // Field 1326 holds '|' separated entries; an entry whose third value is "1" opens the main screen
                        String[] split = Functions.nonNull(result.getString(0, "1326")).split("\\|");
                        // Only the first matching entry counts. For "a,b,0|c,d,1" the second entry
                        // matches and opens the main screen, and entries with fewer than three
                        // comma-separated values are skipped.
                        for (String split2 : split) {
                            String[] split3 = split2.split(",");
                            if (split3.length >= 3 && "1".equals(split3[2])) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("name_Mark", this.context.getString(R.string.TradeMenu_OfferRepurchase));
                                intent.setClass(this.context, OfferRepurchaseMain.class);
                                intent.putExtras(bundle);
                                this.context.startActivity(intent);
                                return;
                            }
                        }
                        // Reached when no entry in field 1326 has "1" as its third value.
                        this.context.startActivity(new Intent(this.context, OfferRepurchaseAgreementSign.class));
                        return;
                    }
                    // A successful reply with zero rows opens no screen and shows no message.
                    return;
                }
                // On failure, field 21009 is shown as a toast.
                Toast.makeText(this.context, result.getField("21009"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception exception) {
        dismissLoading();
        // A stale handle leaves the context in place, so a newer pending check keeps its context.
        if (requestHandle == this.request) {
            this.context = null;
        }
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
        // Same rule as a network error: the dialog is dismissed, and the context is cleared only
        // for the current request.
        dismissLoading();
        if (requestHandle == this.request) {
            this.context = null;
        }
    }
}
