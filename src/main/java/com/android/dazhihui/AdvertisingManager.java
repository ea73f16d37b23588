/*
 * Keeps the advertising lists that the home screen reads, and handles the responses for three
 * requests: the ad list, the splash-picture config and the picture bytes. loadAds fills the cache
 * from a per-day file or from a bundled asset. The ad response refreshes the cache and rewrites
 * that file. The config response picks the picture entry whose width-to-height ratio is closest to
 * the screen's. It merges that entry with the saved config and starts a picture download when the
 * chosen entry is new or no picture is stored. The picture response then saves the bytes in the
 * app database.
 */
package com.android.dazhihui;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.ObjectFileStore;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdvertisingManager implements ResponseListener {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static AdvertisingManager instance;
    /**
     * Holds two JpNewsVo entries, "201" for the home list returned by getHomeNews and "202" for
     * the other list that decodeAdvertising fills.
     */
    private Map<String, JpNewsVo> newsCache = new LinkedHashMap();

    /**
     * Responses are matched to these fields by identity, so a request must be stored here before
     * it is sent.
     */
    public ParamRequest adsRequest;
    public ParamRequest configRequest;
    public ParamRequest pictureRequest;

    /**
     * Set by loadAds and used when writing the cache file, so loadAds must run before an ad
     * response arrives.
     */
    Context context;

    private AdvertisingManager() {
    }

    public static AdvertisingManager getInstance() {
        if (instance == null) {
            instance = new AdvertisingManager();
        }
        return instance;
    }

    public void loadAds(Context context) {
        this.context = context;
        // Skips the load once a home list is cached. A file with no entry for today loads nothing
        // and does not fall back to the asset.
        if (this.newsCache.get("201") == null) {
            LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) ObjectFileStore.readObject(context, "/advertisingAddress.txt");
            if (map != null) {
                if (map.get(todayKey()) != null) {
                    updateNews(map.get(todayKey()));
                }
            } else {
                // The bundled default list is used only for these flag values or a static home
                // page, and only when no cache file exists.
                if ((AppConfig.getFlag() == 8671)
                        || (AppConfig.getFlag() == 8602)
                        || (AppConfig.getFlag() == 8605)
                        || (AppConfig.getFlag() == 8636)
                        || (AppConfig.getFlag() == 8618)
                        || (AppConfig.getFlag() == 8706)
                        || AppConfig.isStaticHomePage()) {
                    String defaultAds = NumberUtils.readAssetFile("home_advimg_default.txt");
                    if (!TextUtils.isEmpty(defaultAds)) {
                        updateNews(defaultAds);
                    }
                }
            }
        }
    }

    private static String todayKey() {
        // The key is the date in the default locale and time zone, so an entry written on one day
        // is ignored on the next day.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        if (requestHandle == this.adsRequest) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            }
            try {
                String body = new String(rawResponse.data, "UTF-8");
                // Drops anything before the first '['. A body without '[' makes substring throw,
                // which the catch below absorbs, so nothing is cached.
                body = body.substring(body.indexOf("["));
                updateNews(body);
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put(todayKey(), body);
                // The stored map holds only today's entry and replaces any earlier file content.
                ObjectFileStore.writeObject(this.context, "/advertisingAddress.txt", map);
                if (requestHandle.getChain() != null) {
                    requestHandle.getChain().invokeNextHandle(null);
                }
            } catch (Exception e) {
                Functions.logError();
            }
        }
        if (requestHandle == this.configRequest) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            }
            try {
                String body = new String(rawResponse.data, "UTF-8");
                AppDatabase appDatabase = AppDatabase.getInstance();
                try {
                    body = parseAdsConfig(body, appDatabase);
                    if (body != null) {
                        appDatabase.saveString("OPEN_ADS_PICTURE_CONFIG", body);
                    }
                } catch (Exception ex) {
                    Functions.logError();
                } finally {
                    // Releasing in finally frees the database handle even when parsing fails.
                    appDatabase.releaseResources();
                }
            } catch (Exception ex) {
                Functions.logError();
            }
        }
        if (requestHandle == this.pictureRequest) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            } else {
                byte[] data = rawResponse.data;
                if (data != null) {
                    AppDatabase appDatabase = AppDatabase.getInstance();
                    appDatabase.saveBlob("OPEN_ADS_PICTURE", data);
                    appDatabase.releaseResources();
                }
            }
        }
    }

    //通讯异常回调方法
    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        if (requestHandle == this.adsRequest) {
            // Network failures and timeouts are forwarded to the chain's listener only for the ad
            // request; the other requests ignore them.
            if ((requestHandle.getChain() != null) && (requestHandle.getChain().getRequestListener() != null)) {
                this.adsRequest.chain.getRequestListener().netException(requestHandle, e);
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        if (requestHandle == this.adsRequest) {
            if ((requestHandle.getChain() != null) && (requestHandle.getChain().getRequestListener() != null)) {
                this.adsRequest.chain.getRequestListener().handleTimeout(requestHandle);
            }
        }
    }

    //处理广告配置
    private String parseAdsConfig(String response, AppDatabase appDatabase) throws JSONException, IOException {
        // Reads the entries at [0].data[0] under the key returned by AppConfig.getSoftAlias(); any
        // missing level throws JSONException back to the caller.
        JSONArray jsonArray = new JSONArray(response).getJSONObject(0).getJSONArray("data").getJSONObject(0).getJSONArray(AppConfig.getSoftAlias());
        String savedConfig = appDatabase.getString("OPEN_ADS_PICTURE_CONFIG");
        JSONArray savedArray;
        if (savedConfig == null) {
            // With no saved config, the new array is parsed again as the saved array, so every
            // entry matches and a download happens only if no picture is stored.
            savedArray = new JSONArray(response).getJSONObject(0).getJSONArray("data").getJSONObject(0).getJSONArray(AppConfig.getSoftAlias());
        } else {
            savedArray = new JSONArray(savedConfig);
        }
        // 选取与屏幕宽高比最接近的图片配置
        float screenRatio = (float) AppConfig2.getInstance().screenWidth / AppConfig2.getInstance().screenHeight;
        int bestIndex = -1;
        float bestDiff = 0.0F;
        int j = 0;
        while (j < jsonArray.length()) {
            JSONObject itemObject = jsonArray.getJSONObject(j);
            JSONArray platArray = itemObject.getJSONArray("plat");
            boolean supported = false;
            int k = 0;
            while (k < platArray.length()) {
                // Only entries whose "plat" list contains 1 are considered.
                if (platArray.getInt(k) == 1) {
                    supported = true;
                    break;
                }
                k += 1;
            }
            if (supported) {
                String[] size = itemObject.getString("pi").split("\\*");
                // "pi" is "width*height". For example, "1080*1920" gives 0.5625, and a 1080x2340
                // screen gives about 0.4615, so diff is about 0.101.
                float diff = Math.abs(Float.parseFloat(size[0]) / Float.parseFloat(size[1]) - screenRatio);
                if (bestIndex != -1) {
                    // Only a strictly smaller diff wins, so ties keep the earlier entry, and an
                    // exact match ends the search.
                    if (diff < bestDiff) {
                        bestIndex = j;
                        bestDiff = diff;
                        if (diff == 0.0F) {
                            break;
                        }
                    }
                } else {
                    bestIndex = j;
                    bestDiff = diff;
                }
            }
            j += 1;
        }
        // If no entry has plat 1, bestIndex stays -1 and this throws, so nothing is saved or
        // downloaded.
        JSONObject selectedObject = jsonArray.getJSONObject(bestIndex);
        boolean needDownload = false;
        for (int l = 0; l < jsonArray.length(); l++) {
            JSONObject currentObject = jsonArray.getJSONObject(l);
            boolean found = false;
            for (int k = 0; k < savedArray.length(); k++) {
                JSONObject savedObject = savedArray.getJSONObject(k);
                if ((currentObject.getString("pi").equals(savedObject.getString("pi"))) && (currentObject.getInt("vs") == savedObject.getInt("vs"))) {
                    // An entry with the same "pi" and "vs" is replaced by the saved object.
                    // currentObject still points to the new object, so the identity check below
                    // remains valid.
                    jsonArray.put(l, savedObject);
                    found = true;
                }
            }
            if (currentObject == selectedObject) {
                // A download is needed when the chosen entry is new or its "vs" changed.
                needDownload = !found;
            }
        }
        if (needDownload || (appDatabase.getBlob("OPEN_ADS_PICTURE") == null)) {
            String pictureUrl = selectedObject.getString("url");
            this.pictureRequest = new ParamRequest();
            this.pictureRequest.path = pictureUrl;
            this.pictureRequest.setListener(this);
            NetworkManager.getInstance().sendRequest(this.pictureRequest);
        }
        // The merged array is returned, and the caller saves it as the new saved config.
        return jsonArray.toString();
    }

    private void putNews(String key, JpNewsVo vo) {
        this.newsCache.put(key, vo);
    }

    private void updateNews(String adsJson) {
        JpNewsVo homeNews = this.newsCache.get("201");
        JpNewsVo otherNews = this.newsCache.get("202");

        if ((homeNews != null) && (otherNews != null)) {
            // Existing objects are cleared and refilled instead of replaced, so callers holding a
            // JpNewsVo from getHomeNews see the new content.
            homeNews.clear();
            otherNews.clear();
        } else {
            homeNews = new JpNewsVo();
            otherNews = new JpNewsVo();
        }
        // A single decode fills both the home list and the other list from the same JSON.
        homeNews.decodeAdvertising(adsJson, homeNews.getDataList(), otherNews.getDataList());
        putNews("201", homeNews);
        putNews("202", otherNews);
    }

    public JpNewsVo getHomeNews() {
        // Returns null until loadAds or an ad response has filled the cache.
        return this.newsCache.get("201");
    }
}
