/*
 * Turns a scanned login code into a confirmation step: handleResult parses the decoded text into
 * uuid, push_id, product_id and msg and, when the first three are present, opens
 * ConfirmLoginScreen with them as extras and closes the scanner. Text missing any of those three
 * goes to the parent class's handleResult instead. The class also implements ResponseListener: a
 * recognised response packet carrying result 0 ends the screen with a success toast, and every
 * error path goes through finishWithMessage.
 */
package com.android.dazhihui.richscan;

import android.content.Intent;
import android.text.TextUtils;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.JsonUtils;

import org.json.JSONObject;

public class ScanQRCodeLoginActivity extends DzhRichScanActivity implements ResponseListener {
    private String uuid;
    private String pushId;
    private String msg;
    private String productId;

    @Override
    protected final void handleResult(String result) {
        Functions.logDebug();
        // The scanned text is a list of key=value pairs joined by '&'
        if (!TextUtils.isEmpty(result)) {
            String[] split = result.split("&");
            if (split != null) {
                for (String pair : split) {
                    // Keys match by prefix, and the value is the text between the first '=' and
                    // any next '='; for example uuid=ab=cd yields ab.
                    if (pair.startsWith("product_id")) {
                        this.productId = pair.split("=", -1)[1];
                    } else if (pair.startsWith("uuid")) {
                        this.uuid = pair.split("=", -1)[1];
                    } else if (pair.startsWith("push_id")) {
                        this.pushId = pair.split("=", -1)[1];
                    } else if (pair.startsWith("msg")) {
                        this.msg = pair.split("=", -1)[1];
                    }
                }
            }
        }
        // msg is optional; for example product_id=7&uuid=ab&push_id=x opens the confirmation
        // screen without a msg from this scan.
        if (TextUtils.isEmpty(this.uuid) || TextUtils.isEmpty(this.pushId) || TextUtils.isEmpty(this.productId)) {
            super.handleResult(result);
            return;
        }
        Intent intent = new Intent(this, ConfirmLoginScreen.class);
        intent.putExtra("uuid", this.uuid);
        intent.putExtra("push_id", this.pushId);
        intent.putExtra("msg", this.msg);
        intent.putExtra("product_id", this.productId);
        startActivity(intent);
        // The scanner closes once the confirmation screen has been started.
        finish();
    }

    @Override
    public void handleResponse(RequestHandle hander, Response response) {
        Functions.logDebug();
        ResponsePacket packet;
        if (response instanceof ResponsePacket) {
            packet = (ResponsePacket) response;
        } else {
            packet = null;
        }
        // Anything other than a ResponsePacket, or a packet without a body, ends the screen with
        // an Exception toast.
        if (packet == null) {
            finishWithMessage("Exception");
            return;
        }
        ResponsePacket.ResponseBody baseResponse = packet.body;
        if (baseResponse == null) {
            finishWithMessage("Exception");
        } else if (baseResponse.funcId == 2972) {
            PacketReader reader = new PacketReader(baseResponse.data);
            try {
                // The header is read as one skipped byte, a packet type, then two more skipped
                // shorts; only type 175 carries the JSON payload, and other types are ignored.
                reader.readByte();
                int packetType = reader.readUnsignedShort();
                reader.readUnsignedShort();
                reader.readUnsignedShort();
                if (packetType == 175) {
                    String json = reader.readString();
                    Functions.logDebug();
                    JSONObject jsonObject = new JSONObject(json);
                    int result = JsonUtils.getIntOrDefault(jsonObject, "result");
                    // A result of 0 counts as success: toast and finish. Otherwise the JSON msg,
                    // or a default text, is shown before finishing.
                    if (result == 0) {
                        ToastMaker.showTimedToast(this, "登录成功");
                        finish();
                        return;
                    }
                    finishWithMessage(JsonUtils.getStringOrDefault(jsonObject, "msg", "扫码登录失败"));
                }
            } catch (Exception e) {
                // Any read or JSON error ends the screen with the exception message.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                finishWithMessage("Exception " + e.getMessage());
            }
        }
    }

    @Override
    public void netException(RequestHandle hander, Exception e) {
        new StringBuilder("netException \t").append(e.getMessage());
        Functions.logDebug();
        finishWithMessage("netException " + e.getMessage());
    }

    @Override
    public void handleTimeout(RequestHandle hander) {
        Functions.logDebug();
        finishWithMessage("time out");
    }

    /**
     * Shared exit path: shows msg as a timed toast, then finishes the activity.
     */
    private void finishWithMessage(String msg) {
        ToastMaker.showTimedToast(this, msg);
        finish();
    }
}
