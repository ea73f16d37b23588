/*
 * Keeps one lazily created instance holding a menu configuration. It first reads the configuration
 * from the app file cache under a fixed key. It requests a fresh copy from the network when the
 * cached copy is missing, incomplete or fails isSameDay. The reply arrives in handleResponse,
 * which parses the JSON with Gson, stamps the header with the current time and writes the result
 * back to the cache. getGlobalMenu returns the hgtIndex list once it is held; otherwise it starts
 * a load and returns null, so callers must ask again later.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GGTConfigManager implements ResponseListener {

    public static GGTConfigManager s_Instance;

    /**
     * Kept so handleResponse can match its own reply by identity; each send replaces it, so only
     * the latest request's reply is accepted.
     */
    private ParamRequest mGGTMenuConfigRequest;

    private GGTMenuVo mGGTMenuVo;

    public static GGTConfigManager getInstace() {
        if (s_Instance == null) {
            s_Instance = new GGTConfigManager();
        }
        return s_Instance;
    }

    public void loadGGTMenuConfig() {
        GGTMenuVo vo = AppFileCache.getInstance(DzhApplication.getAppInstance()).loadObject("GGTMenuVo", null, new TypeToken<GGTMenuVo>() {
        });
        // A cached entry lacking header or data counts as no cache and forces a request.
        if (vo != null && vo.header != null && vo.data != null) {
            mGGTMenuVo = vo;
        } else {
            mGGTMenuVo = null;
        }

        // A cached copy that fails isSameDay stays in mGGTMenuVo and is served until the reply
        // replaces it.
        if (mGGTMenuVo == null || !mGGTMenuVo.isSameDay()) {
            sendGGTMenuConfigRequest();
        }
    }

    public void sendGGTMenuConfigRequest() {
        mGGTMenuConfigRequest = new ParamRequest();
        mGGTMenuConfigRequest.path = UrlConstants.HK_STOCKS_URL;
        mGGTMenuConfigRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(mGGTMenuConfigRequest);
    }


    @Override
    public void handleTimeout(RequestHandle requestHandle) {

    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        if (requestHandle == mGGTMenuConfigRequest) {
            try {
                RawResponse raw = (RawResponse) response;
                String dataStr = new String(raw.data);
                if (TextUtils.isEmpty(dataStr)) {
                    return;
                }
                Gson gson = new Gson();
                // The field is overwritten before the header check, so a reply without a header
                // still replaces the held menu but is not cached.
                mGGTMenuVo = gson.fromJson(dataStr, GGTMenuVo.class);
                if (mGGTMenuVo != null && mGGTMenuVo.header != null) {
                    mGGTMenuVo.header.time = System.currentTimeMillis();
                    AppFileCache.getInstance(DzhApplication.getAppInstance()).saveObject("GGTMenuVo", null, mGGTMenuVo);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {

    }

    public List<GGTMenuVo.MenuItem> getGlobalMenu() {
        if (mGGTMenuVo != null && mGGTMenuVo.data != null && mGGTMenuVo.data.hgtIndex != null) {
            return mGGTMenuVo.data.hgtIndex;
        }
        // Returns null even when this load finds a usable cached copy; the next call then returns
        // it.
        loadGGTMenuConfig();
        return null;
    }
}
