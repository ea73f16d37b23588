/*
 * Plain holder of header strings; status starts as "0".
 */
package com.android.dazhihui.network.request;

public final class RequestHeader {
    public String code;
    public String message;
    public String status = "0";
    public String title;
    public String url;
}
