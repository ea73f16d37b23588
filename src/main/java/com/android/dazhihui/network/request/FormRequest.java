package com.android.dazhihui.network.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

    /** The params put here go out as the POST's headers. */
    @Override
    public final Map<String, String> headers() {
        return this.params2;
    }

    /** The entity is the POST's body; without one the POST goes out empty. */
    @Override
    public final byte[] body() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (this.entity != null) {
            this.entity.writeTo(out);
        }
        return out.toByteArray();
    }
}
