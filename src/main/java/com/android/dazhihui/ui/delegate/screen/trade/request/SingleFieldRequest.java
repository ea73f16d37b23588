/*
 * Request options that add only the account under key 1213; a null account leaves the builder
 * untouched.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.cache.request.RequestOptions;

/**
 * 单字段请求构造器：
 * - 账户号非空时写入字段 1213
 */
final class SingleFieldRequest implements RequestOptions {

    private final String account;

    SingleFieldRequest(String account) {
        this.account = account;
    }

    @Override
    public void apply(CachedRequest.Builder builder) {
        // An empty string is not null, so it is still added.
        if (account != null) {
            builder.addParam("1213", account);
        }
    }
}
