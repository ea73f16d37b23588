/*
 * Checks the user's CashBao permission before opening its menu. checkPermission shows a loading
 * dialog and builds a RequestTask. The task's listener sends one trade request of type "12796" and
 * turns the first reply row into a CashbaoProduct for the task callback. The converter closes the
 * dialog and passes the product on to the subscriber. The subscriber opens CashBaoMenu, or, when
 * any of four product flags is false, shows a prompt whose confirm button starts
 * CashBaoOneKeySignActivity.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.R;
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
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import android.content.Context;

/**
 * Holds no fields, so each checkPermission call builds its own dialog, task and request, and these
 * share nothing across calls.
 */
public final class CashBaoPermissionChecker {

    public static CashBaoPermissionChecker newInstance() {
        return new CashBaoPermissionChecker();
    }

    public final void checkPermission(final Activity activity) {
        // The dialog is shown before the task chain is attached. It is dismissed in the transform
        // on success, in the error handlers, and in the paths below that report no product.
        final Dialog loadingDialog = Dialogs.showLoading(activity);
        // The listener's onResult sends the query rather than delivering a result; the
        // CashbaoProduct it builds is handed to queryCallback.onResult, which feeds the
        // then/subscribe chain attached below.
        RequestTask task = RequestTask.create(new RequestTask.Listener() {

            @Override
            public void onResult(final QueryCallback queryCallback) {
                // When not logged in no request is sent and the callback never fires, so the
                // loading dialog is dismissed here.
                if (TradeSession.isLoggedIn()) {
                    // Wraps the session's "12796" request in a single packet; the reference is
                    // final so the response listener can compare the reply's handle with it.
                    final TradeRequest2 tradeRequest2 = new TradeRequest2(new Packet2[]{new Packet2(TradeSession.createRequest("12796").getBytes())});
                    tradeRequest2.setListener(new ResponseListener() {

                        public void handleResponse(RequestHandle requestHandle, Response response) {
                            Packet2 packet2 = ((TradeResponse2) response).packet;
                            // A reply whose handle is not this request, or whose packet fails
                            // Packet2.checkConnected, is ignored by this listener.
                            if (Packet2.checkConnected(packet2, activity) && requestHandle == tradeRequest2) {
                                TradeResult parse = TradeResult.parse(packet2.payload);
                                if (!parse.isSuccess()) {
                                    // On a failed reply only a warning is shown; the callback is
                                    // not called, so the loading dialog is dismissed on this
                                    // path.
                                    loadingDialog.dismiss();
                                    // The warning text comes from field "21009" of the failed
                                    // reply.
                                    Dialogs.showWarning(parse.getString("21009"), activity);
                                } else if (parse.getRowCount() > 0) {
                                    "1".equals(parse.getString(0, "6040"));
                                    // Only the first row is read. Each flag is true only when its
                                    // field equals "1", and a missing text field becomes a
                                    // non-null string. With zero rows nothing is reported and
                                    // only the loading dialog is dismissed.
                                    queryCallback.onResult(new CashbaoProduct(Functions.nonNull(parse.getString(0, "1090")), Functions.nonNull(parse.getString(0, "1115")), Functions.nonNull(parse.getString(0, "1800")), "1".equals(parse.getString(0, "1863")), "1".equals(parse.getString(0, "6041")), "1".equals(parse.getString(0, "6154")), "1".equals(parse.getString(0, "6156")), "1".equals(parse.getString(0, "1946"))));
                                } else {
                                    loadingDialog.dismiss();
                                }
                            }
                        }

                        // Network errors and timeouts are not handled here but are handed to the
                        // task's callback unchanged.
                        public void netException(RequestHandle requestHandle, Exception exc) {
                            queryCallback.netException(requestHandle, exc);
                        }

                        public void handleTimeout(RequestHandle requestHandle) {
                            queryCallback.handleTimeout(requestHandle);
                        }
                    });
                    // The reply comes back through the listener set above, not as a return value
                    // of send.
                    NetworkManager.getInstance().send(tradeRequest2);
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
        // The converter receives the product passed to queryCallback.onResult, closes the loading
        // dialog and returns the same object unchanged, so the subscriber still sees the
        // CashbaoProduct.
        task.then(new RequestTask.Converter() {

            @Override
            public Object convert(Object cashbaoProduct) {
                loadingDialog.dismiss();
                return cashbaoProduct;
            }
        }).subscribe(new QueryCallback() {

            @Override
            public void onResult(Object result) {
                // The cast relies on the listener passing only CashbaoProduct values to
                // queryCallback.onResult.
                final CashbaoProduct cashbaoProduct = (CashbaoProduct) result;
                // All four flags must be true to reach CashBaoMenu; if any one is false the prompt
                // is shown and the method returns without opening the menu.
                if (!cashbaoProduct.checked || !cashbaoProduct.selectable || !cashbaoProduct.visible || !cashbaoProduct.expandable) {
                    String warn = activity.getString(R.string.warn);
                    BaseDialog.DialogListener signListener = new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            Intent intent = new Intent(activity, CashBaoOneKeySignActivity.class);
                            Bundle bundle = new Bundle();
                            // putSerializable requires CashbaoProduct to be Serializable; the
                            // whole product is passed to the sign screen under the key "SignInfo".
                            bundle.putSerializable("SignInfo", cashbaoProduct);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    };
                    // Cancel does nothing beyond what BaseDialog itself does when the button is
                    // pressed.
                    BaseDialog.DialogListener cancelListener = new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {
                        }
                    };
                    BaseDialog baseDialog = new BaseDialog();
                    // The title is set only when the R.string.warn text is non-empty.
                    if (!TextUtils.isEmpty(warn)) {
                        baseDialog.setTitle(warn);
                    }
                    baseDialog.content = "您尚未开通现金宝权限，请先开通。";
                    // The labels are non-empty literals, so this check and the one for the cancel
                    // label always pass and both buttons are always set.
                    if (!TextUtils.isEmpty("去开通")) {
                        baseDialog.setConfirmButton("去开通", signListener);
                    }
                    if (!TextUtils.isEmpty("取消")) {
                        baseDialog.setCancelButton("取消", cancelListener);
                    }
                    baseDialog.showIfAttached(activity);
                    return;
                }
                // Every flag is set, so the menu opens through an explicit class intent.
                Intent intent = new Intent();
                intent.setClass(activity, CashBaoMenu.class);
                activity.startActivity(intent);
            }

            @Override
            public void netException(RequestHandle requestHandle, Exception exc) {
                // Each error path dismisses the loading dialog before showing its toast.
                loadingDialog.dismiss();
                Dialogs.showToast("网络异常，请稍候再试。", (Context) activity);
            }

            @Override
            public void handleTimeout(RequestHandle requestHandle) {
                loadingDialog.dismiss();
                Dialogs.showToast("网络超时，请稍候再试。", (Context) activity);
            }

            // Left empty: this subscriber gets its input through onResult and the two error
            // callbacks.
            @Override
            public void handleResponse(RequestHandle requestHandle, Response response) {
            }
        });
    }
}
