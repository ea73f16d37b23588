package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvotec.base.Base64Codec;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.Functions;

import java.net.URLEncoder;

/**
 * The broker's fund pages shown in the browser (the fund mall and its risk test) for the brokers
 * that trade funds on the web (flags 8631 and 8678), and the fund status names of field 1338.
 * A page is opened with the trade account and session of the login as its token.
 */
public final class FundPageHelper {

    /** The fund mall page; a page whose address holds this is the fund page. */
    public static final String fundUrl = "203.0.113.125:8411/sdx/index.html";

    /** Hands over the address of a fund page. */
    public interface FundUrlCallback {
        void onUrlReceived(String url);
    }

    private FundPageHelper() {
    }

    /** Base64 of the bytes (an encrypted parameter in a page request). */
    public static String encode(byte[] data) {
        return data == null ? "" : Base64Codec.encode(data);
    }

    /** The login's token for the fund pages: Base64 of "account|session", URL-encoded. */
    static String getToken() {
        String plain = Functions.nonNull(TradeConstants.currentAccount) + "|" + Functions.nonNull(TradeSession.getSessionToken());
        try {
            return URLEncoder.encode(encode(plain.getBytes("UTF-8")), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The fund mall page of the login. */
    public static String getUrl() {
        return "http://" + fundUrl + "?ENCRYTP_TOKEN=" + getToken();
    }

    /** The risk test page of the fund mall for the login. */
    public static String getRiskTestUrl() {
        return getUrl() + "&page=risktest";
    }

    /** Gets the fund mall address for the current login (the token changes with each login). */
    public static void fetchFundUrl(FundUrlCallback callback) {
        if (callback != null) {
            callback.onUrlReceived(getUrl());
        }
    }

    /** Hands the risk test page to callback, or, without one, opens it in the browser. */
    public static void openRiskTest(FundUrlCallback callback) {
        String url = getRiskTestUrl();
        if (callback != null) {
            callback.onUrlReceived(url);
            return;
        }
        Context context = DzhApplication.getAppContext();
        Bundle bundle = new Bundle();
        bundle.putString("nexturl", url);
        bundle.putString("names", "风险测评");
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The name of a fund's status (field 1338): 00, 01, 10, 11; other values as they are. */
    public static String getStatusName(String status) {
        if ("00".equals(status)) {
            return "不可申认购";
        } else if ("01".equals(status)) {
            return "可认购";
        } else if ("10".equals(status)) {
            return "可申购";
        } else if ("11".equals(status)) {
            return "可申认购";
        }
        return status;
    }
}
