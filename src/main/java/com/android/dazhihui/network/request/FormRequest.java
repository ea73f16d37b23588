package com.android.dazhihui.network.request;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class FormRequest extends ParamRequest {
    public HttpEntity entity;

    public FormRequest() {
    }
    protected Map<String, String> params2 = new HashMap<>();
    public final void putParam(String key, String value) {
        this.params2.put(key, value);
    }

    public final Map<String, String> getParams() {
        return this.params2;
    }
}
