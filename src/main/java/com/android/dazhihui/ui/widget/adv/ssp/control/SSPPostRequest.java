/*
 * Builds a JSON ad request for one ad slot and handles its reply. The constructor sets the headers
 * and assembles a RequestJSON from AdRequestContext's shared media, device and client, plus new
 * network and location objects. It then maps the slot id to an AdConfig app id, serializes the
 * request into the entity and registers itself as the listener. A reply is turned into AdvertData
 * by SSPManager and passed to the AdCallback. Network errors and timeouts pass null instead.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import com.android.dazhihui.network.request.FormRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.widget.adv.ssp.config.AdConfig;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Adslot;
import com.android.dazhihui.ui.widget.adv.ssp.bean.RequestJSON;
import com.android.dazhihui.ui.widget.adv.ssp.bean.ResponseJSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;

public final class SSPPostRequest extends FormRequest implements ResponseListener {
    private AdCallback callback3;
    /**
     * -1 means no slot was given. The constructor rejects it.
     */
    private int slotId = -1;

    public SSPPostRequest(int slotId, AdCallback callback) {
        this.slotId = slotId;
        this.callback3 = callback;
        this.path = "";
        putParam("Content-Type", "application/json");
        putParam("Connection", "Keep-Alive");
        putParam("Charset", "UTF-8");
        // On the first request, this getInstance call also constructs the shared request context.
        putParam("User-Agent", AdRequestContext.getInstance().getUserAgent());
        // The headers are already set when this throws, but the JSON body is never built.
        if (this.slotId == -1) {
            throw new RuntimeException("no ad in SSPPostRequest");
        }
        AdRequestContext requestContext = AdRequestContext.getInstance();
        RequestJSON json = new RequestJSON();
        json.media = requestContext.media;
        json.device = requestContext.device;
        json.network = AdRequestContext.buildNetwork();
        json.client = requestContext.client;
        json.location = AdRequestContext.buildLocation();
        Adslot adslot = new Adslot();
        String id = null;
        // Slots 176 to 180 map in order to APP_ID_1 to APP_ID_5. Any other slot id leaves
        // adslot.id null in the serialized request.
        switch (slotId) {
            case 176:
                id = AdConfig.APP_ID_1;
                break;
            case 177:
                id = AdConfig.APP_ID_2;
                break;
            case 178:
                id = AdConfig.APP_ID_3;
                break;
            case 179:
                id = AdConfig.APP_ID_4;
                break;
            case 180:
                id = AdConfig.APP_ID_5;
                break;
        }
        adslot.id = id;
        adslot.adslot_size = AdConfig.BANNER_SIZE;
        json.adslot = adslot;
        // Uses the context's Gson instance, so the body is produced with that builder's default
        // settings.
        String jsonString = requestContext.gson.toJson(json);
        try {
            this.entity = new StringEntity(jsonString, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            ThrowableExtension.printStackTrace(e);
        }
        setListener(this);
    }

    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
        // Responses of any other type end here without calling the callback.
        if (response instanceof RawResponse) {
            RawResponse rr = (RawResponse) response;
            // Decodes the bytes with the platform's default charset.
            String responseString = new String(rr.data);
            Gson gson = new Gson();
            ResponseJSON responseJSON = null;
            try {
                // If the JSON is malformed, responseJSON stays null and is still passed on to
                // buildAdvertData.
                responseJSON = gson.fromJson(responseString, ResponseJSON.class);
            } catch (JsonSyntaxException e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (this.slotId != -1) {
                AdvertVo.AdvertData advData = SSPManager.getInstance().buildAdvertData(this.slotId, responseJSON);
                if (this.callback3 != null) {
                    this.callback3.onAdLoaded(advData);
                }
            }
        }
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception e) {
        if (this.callback3 != null) {
            this.callback3.onAdLoaded(null);
        }
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
        if (this.callback3 != null) {
            this.callback3.onAdLoaded(null);
        }
    }

    @Override
    public final String toString() {
        return String.format("SSPPostRequest{url:%s}", this.path);
    }

    /**
     * onAdLoaded receives null when the request fails at the network level or times out.
     */
    public interface AdCallback {
        void onAdLoaded(AdvertVo.AdvertData advData);
    }
}
