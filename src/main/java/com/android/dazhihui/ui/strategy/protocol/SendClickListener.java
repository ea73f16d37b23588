/*
 * Sends the agreement-trace POST when the send button is tapped, and routes the reply to
 * SaveTraceCallback.
 */
package com.android.dazhihui.ui.strategy.protocol;

import android.view.View;

import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.util.HttpsClient;
import com.android.dazhihui.util.RequestParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SendClickListener implements View.OnClickListener {
    final StrategyProtocolScreen screen;

    SendClickListener(StrategyProtocolScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        Map<String, String> map = RequestParamUtil.createBaseParams();
        // This expects a logged-in account, because currentRequest is dereferenced here; text3
        // supplies the userAcct value.
        map.put("userAcct", AccountLoginManager.getInstance().currentRequest.text3);// 资金账号
        map.put("agreementId", "1");// 协议ID
        // The parameters are sorted before signing. The sign string is built from this same sorted
        // list, and the same list is the body that gets posted, so the signature matches the
        // request body.
        List<Map.Entry<String, String>> entrys = RequestParamUtil.sortEntries(map);
        Map<String, String> headers = new HashMap<String, String>();// 请求头
        String strSign = RequestParamUtil.buildSignString(entrys);
        headers.put("sign", strSign);// 签名添加到请求头
        HttpsClient.postHttps("https://203.0.113.10:9443/v1/agreement-def/saveTrace", entrys, headers, new SaveTraceCallback(screen));
    }
}
