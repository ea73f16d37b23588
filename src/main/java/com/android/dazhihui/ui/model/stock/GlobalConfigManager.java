/*
 * Keeps one lazily created instance holding the global index menu. It first reads the menu from
 * the app file cache under a fixed key. It requests a fresh copy from the network when the cached
 * copy is missing, incomplete or fails isSameDay. The reply arrives in handleResponse, which
 * parses the JSON with Gson, stamps the header with the current time and saves the result back to
 * the cache. getGlobalMenu hands back the whole object once its data is present; otherwise it
 * starts a load and returns null, so callers must ask again later.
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

/**
 * 全球指数相关数据控制
 */
public class GlobalConfigManager implements ResponseListener {
    public static GlobalConfigManager s_Instance;

    /**
     * Kept so handleResponse can match its own reply by identity; each send replaces it, so only
     * the latest request's reply is accepted.
     */
    private ParamRequest globalMenuConfigRequest;

    private GlobalMenuVo mGlobalMenuVo;


    public static GlobalConfigManager getInstace() {
        if (s_Instance == null) {
            s_Instance = new GlobalConfigManager();
        }
        return s_Instance;
    }

    public void loadGlobalMenuConfig() {
        GlobalMenuVo vo = AppFileCache.getInstance(DzhApplication.getAppInstance()).loadObject("GlobalMenuConfigVo", null, new TypeToken<GlobalMenuVo>() {
        });
        // A cached entry lacking header or data counts as no cache and forces a request.
        if (vo != null && vo.header != null && vo.data != null) {
            mGlobalMenuVo = vo;
        } else {
            mGlobalMenuVo = null;
        }

        // A cached copy that fails isSameDay stays in mGlobalMenuVo and is served until the reply
        // replaces it.
        if (mGlobalMenuVo == null || !mGlobalMenuVo.isSameDay()) {
            sendGlobalMenuConfigRequest();
        }
    }

    public void sendGlobalMenuConfigRequest() {
        globalMenuConfigRequest = new ParamRequest();
        globalMenuConfigRequest.path = UrlConstants.indexPageUrl;
        globalMenuConfigRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(globalMenuConfigRequest);
    }


    @Override
    public void handleTimeout(RequestHandle requestHandle) {

    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        if (requestHandle == globalMenuConfigRequest) {
            try {
                RawResponse raw = (RawResponse) response;
                String dataStr = new String(raw.data);
                if (TextUtils.isEmpty(dataStr)) {
                    return;
                }
                Gson gson = new Gson();
                // The field is overwritten before the header check, so a reply without a header
                // still replaces the held menu but is not cached.
                mGlobalMenuVo = gson.fromJson(dataStr, GlobalMenuVo.class);
                if (mGlobalMenuVo != null && mGlobalMenuVo.header != null) {
                    mGlobalMenuVo.header.time = System.currentTimeMillis();
                    AppFileCache.getInstance(DzhApplication.getAppInstance()).saveObject("GlobalMenuConfigVo", null, mGlobalMenuVo);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {

    }

    public GlobalMenuVo getGlobalMenu() {
        if (mGlobalMenuVo != null && mGlobalMenuVo.data != null) {
            return mGlobalMenuVo;
        }
        // Returns null even when this load finds a usable cached copy; the next call then returns
        // it.
        loadGlobalMenuConfig();
        return null;
    }
}
