package com.android.dazhihui.ui.screen.stock.menu;

import android.app.Dialog;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.delegate.model.task.QueryCallback;
import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the function list, parses it into groups and passes them to the callback. The dialog is
 * dismissed on every outcome.
 */
public final class FunctionMenu$3 implements RequestTask.Action {
    final FunctionMenu menu;
    final Dialog dialog;

    public FunctionMenu$3(FunctionMenu functionMenu, Dialog dialog) {
        this.menu = functionMenu;
        this.dialog = dialog;
    }

    @Override
    public final void run(final QueryCallback callback) {
        ParamRequest lsRequest = new ParamRequest();
        lsRequest.path = AppConfig.getFunctionalAppListUrl();
        lsRequest.setListener(new ResponseListener() {
            @Override
            public final void handleResponse(RequestHandle request, Response response) {
                // Dismissed before parsing, so the dialog closes even if parsing fails.
                FunctionMenu$3.this.dialog.dismiss();
                RawResponse rawresponse = (RawResponse) response;
                if (rawresponse == null) {
                    return;
                }
                try {
                    byte[] data = rawresponse.data;
                    String decompose = new String(data, "utf-8");
                    // Skips anything before the first '['. With no '[', indexOf gives -1 and
                    // substring throws, which is caught below.
                    String json = decompose.substring(decompose.indexOf("["));
                    JSONObject root = new JSONArray(json).getJSONObject(0);
                    // reading the header fails on a malformed response
                    JSONObject header = root.getJSONObject("header");
                    // The values are read and discarded. A missing key throws, and then onResult
                    // is never called.
                    header.getString("error");
                    header.getString("vs");
                    JSONObject body = root.getJSONObject("data");
                    callback.onResult(FunctionMenu.parseGroups(body));
                } catch (UnsupportedEncodingException e) {
                    Functions.logException();
                } catch (Exception e2) {
                    Functions.logException();
                }
            }

            @Override
            public final void netException(RequestHandle request, Exception e) {
                callback.netException(request, e);
                FunctionMenu$3.this.dialog.dismiss();
            }

            @Override
            public final void handleTimeout(RequestHandle request) {
                callback.handleTimeout(request);
                FunctionMenu$3.this.dialog.dismiss();
            }
        });
        NetworkManager.getInstance().send(lsRequest);
    }
}
