/*
 * Lets a caller apply reusable settings to a request builder.
 */
package com.android.dazhihui.cache.request;

/**
 * 类的描述：请求选择项接口，提供一些请求的基本配置
 */
public interface RequestOptions {

    void apply(CachedRequest.Builder builder);

}
