/*
 * Fills a CachedRequest.Builder with an entrust request's parameters in a fixed order:
 * credentials, token, the extra map, and then the fixed 1396 and 1515 fields. The fixed fields are
 * therefore added after setParams runs, whatever the extra map contains.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import android.text.TextUtils;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;
import com.android.dazhihui.util.AppConfig;

import java.util.HashMap;

/**
 * 委托请求构造器，根据 functionId 组装请求参数：
 * - 12014 类型：写入账户号，密码非空时写入密码
 * - 其余类型：直接写入密码
 * 同时写入 token、附加参数和固定标识字段
 */
final class EntrustRequestBuilder implements RequestOptions {

    private final int functionId;
    private final String accountId;
    private final String password;
    private final String token;
    private final Object extraParams;

    EntrustRequestBuilder(int functionId, String accountId, String password,
                          String token, Object extraParams) {
        this.functionId = functionId;
        this.accountId = accountId;
        this.password = password;
        this.token = token;
        this.extraParams = extraParams;
    }

    @Override
    public void apply(CachedRequest.Builder builder) {
        // 根据功能号写入账户号和密码
        if (functionId == 12014) {
            builder.addParam("1213", accountId);
            // For 12014 a null or empty password is left out; every other function ID adds 1041
            // even when the password is null.
            if (!TextUtils.isEmpty(password)) {
                builder.addParam("1041", password);
            }
        } else {
            builder.addParam("1041", password);
        }

        // token
        if (token != null) {
            builder.addParam("6225", token);
        }

        // 附加参数
        if (extraParams != null) {
            // extraParams must be a HashMap at runtime; any other type makes this cast throw
            // ClassCastException.
            builder.setParams((HashMap) extraParams);
        }

        // 固定标识
        builder.addParam("1396", "1");
        // Flag 8677 sends 1515 as an empty string; any other flag sends "0".
        builder.addParam("1515", AppConfig.getFlag() == 8677 ? "" : "0");

        // extra 指向当前参数表
        builder.extra = builder.params;
    }
}
