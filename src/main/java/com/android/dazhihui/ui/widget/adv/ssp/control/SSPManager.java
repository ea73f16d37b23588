/*
 * Caches SSP native ads per slot, refreshes them when they expire, and handles clicks, downloads
 * and install tracking. A server response goes through buildAdvertData, which turns native ads
 * into an AdvertData, caches it with an expiry in seconds of uptime, records its impression URLs
 * and, if the slot's refresh flag is set, queues a refresh on refreshHandler. MessageHandler turns
 * slot messages into SSPPostRequest fetches and turns message 0 into an expiry poll. Clicks go
 * through onAdClick to a browser or a download dialog. Accepted downloads join a stored pending
 * list that AppInstallReceiver and MaterialCache read to report install start and end.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;

import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestBase;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.service.SSPDownloadService;
import com.android.dazhihui.ui.mall.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;
import com.android.dazhihui.ui.widget.adv.ssp.bean.DownloadJson;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Native_Material;
import com.android.dazhihui.ui.widget.adv.ssp.bean.ResponseJSON;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.crypto.HashUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

public class SSPManager {

    /**
     * Per-slot data from the last successful response, read through getAdvert, which hides expired
     * entries.
     */
    private SparseArray<AdvertVo.AdvertData> adDataCache = new SparseArray<>();
    /**
     * Expiry per slot in whole seconds of SystemClock.uptimeMillis; 0 means the entry never
     * expires.
     */
    private SparseIntArray cacheExpiry = new SparseIntArray();
    /**
     * Slots to fetch again automatically when their cache expires; read by the handler's poll and
     * by buildAdvertData.
     */
    public SparseBooleanArray refreshFlags = new SparseBooleanArray();
    /**
     * Impression URLs per slot. SSPImpressionTask treats a non-empty list as not yet reported and
     * nulls it once it reports.
     */
    public SparseArray<List<String>> impressionUrls = new SparseArray<>();

    /**
     * Used for expiry refreshes. The handler calls it before sending the new request, and again
     * when that request's result arrives; each call makes every AdvertManager listener redraw. The
     * data argument is ignored.
     */
    private SSPPostRequest.AdCallback refreshCallback = new SSPPostRequest.AdCallback() {
        @Override
        public void onAdLoaded(AdvertVo.AdvertData data) {
            // Notify advert listeners that the cached data changed
            AdvertManager manager = AdvertManager.getInstance();
            for (int i = 0; i < manager.listeners.size(); i++) {
                manager.listeners.get(i).onAdvertChanged();
            }
        }
    };

    /**
     * View currently showing each slot; SSPImpressionTask compares against it to drop impressions
     * for replaced views.
     */
    public SparseArray<View> viewSlots = new SparseArray<>();

    private static volatile SSPManager instance;
    private AppInstallReceiver installReceiver;

    public MessageHandler refreshHandler = new MessageHandler();

    /**
     * msg.what is a slot ID, with 0 reserved for the expiry poll. arg1 of 1 marks an expiry
     * refresh; arg1 of 2 marks a fetch requested by a caller, whose callback is carried in obj.
     */
    public final class MessageHandler extends Handler{
        @Override
		public void handleMessage(Message msg) {
            int slotId = msg.what;

            if (slotId == 0) {
                // Poll the expiry time of all slots and schedule requests accordingly
                removeMessages(0);
                for (int i = 0; i < refreshFlags.size(); ++i) {
                    int id = refreshFlags.keyAt(i);
                    if (refreshFlags.valueAt(i)) {
                        long expiryTime = cacheExpiry.get(id);

                        // Only a future expiry is scheduled, at expiry * 1000 ms of uptime. For
                        // example, expiry 500 at uptime 320 s queues the refresh for uptime 500000
                        // ms. Expired or unset slots get nothing here, and slots whose flag is
                        // false lose any queued refresh.
                        if ((expiryTime > 0) && (expiryTime > SystemClock.uptimeMillis() / 1000)) {
                            removeMessages(id);
                            Message message = obtainMessage(id);
                            message.arg1 = 1;
                            sendMessageAtTime(message, expiryTime * 1000);
                        }
                    } else {
                        removeMessages(id);
                    }
                }
                return;
            }

            // Dropping other queued messages for this slot means one dispatch sends one request,
            // not several.
            removeMessages(slotId);
            SSPPostRequest.AdCallback callback = null;
            // For an expiry refresh, listeners are notified before the fetch, and the request
            // reports to refreshCallback too. Any arg1 other than 1 or 2 sends the request with a
            // null callback.
            if (msg.arg1 == 1) {
                AdvertVo.AdvertData adData = getAdvert(slotId);
                callback = refreshCallback;
                if (callback != null) {
                    callback.onAdLoaded(adData);
                }
            } else if (msg.arg1 == 2) {
                callback = (SSPPostRequest.AdCallback) msg.obj;
            }
            SSPPostRequest request = new SSPPostRequest(slotId, callback);
            NetworkManager.getInstance().sendRequest(request);
        }
    }

    private SSPManager() {}

    /**
     * Double-checked locking on the volatile instance.
     */
    public static SSPManager getInstance() {
        if (instance == null) {
            synchronized (SSPManager.class) {
                if (instance == null) {
                    instance = new SSPManager();
                }
            }
        }
        return instance;
    }

    // Report impression/click url list, used for click and download
    // tracking urls as well
    public static void reportUrls(List<String> urls, String data) {
        if (urls == null || urls.size() == 0) {
            return;
        }
        for (int i = 0; i < urls.size(); ++i) {
            String url = urls.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            RequestBase request = new TrackingRequest(url, null);
            request.data = data;
            NetworkManager.getInstance().sendRequest(request);
        }
    }

    // Report tracking url list for the given slot ID
    public static void reportSlotUrls(int slotId, List<String> urls, String data) {
        if (urls == null || urls.size() == 0) {
            return;
        }
        for (int i = 0; i < urls.size(); ++i) {
            String url = urls.get(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Same as reportUrls, except each request carries the slot ID.
            RequestBase request = new TrackingRequest(slotId, url);
            request.data = data;
            NetworkManager.getInstance().sendRequest(request);
        }
    }

    /**
     * Only native ads count, meaning material_type 2 with a native_material. The first one creates
     * the AdvertData with fixed display values, and later entries are appended through toAdvItem,
     * which drops non-native ones. For ad_data [type 1, native A, native B], the first is skipped,
     * A creates the data, and B is appended. vs is built right after creation, so it reflects A
     * only.
     */
    AdvertVo.AdvertData buildAdvertData(int slotId, ResponseJSON responseJSON) {
        AdvertVo.AdvertData data = null;

        if (responseJSON == null || !responseJSON.success) {
            return data;
        }

        if (responseJSON.ad_data != null && responseJSON.ad_data.size() > 0) {
            for (int i = 0; i < responseJSON.ad_data.size(); ++i) {
                Ads sspAdData = responseJSON.ad_data.get(i);

                if (data == null) {
                    if (sspAdData != null && sspAdData.material_type == 2
                            && sspAdData.native_material != null) {
                        data = new AdvertVo.AdvertData();
                        data.ssp = true;
                        data.pcode = String.valueOf(slotId);
                        data.closetype = "1";
                        data.countid = null;
                        data.displayType = AdvertVo.DisplayType.SSP;
                        data.playstyle = "1";
                        data.intervals = "3";
                        data.viewtype = "1";
                        AdvertVo.AdvItem advItem = toAdvItem(sspAdData);
                        if (advItem != null) {
                            data.advList = new ArrayList<>();
                            data.advList.add(advItem);
                        }
                        buildImageParams(data);
                    }
                } else {
                    if (data.advList == null) {
                        data.advList = new ArrayList<>();
                    }
                    AdvertVo.AdvItem advItem = toAdvItem(sspAdData);
                    if (advItem != null) {
                        data.advList.add(advItem);
                    }
                }
            }
        }

        // A failed response, or one with no native ad, returns null and leaves every cache
        // untouched. On success, any queued refresh for the slot is removed before a new one may
        // be queued.
        if (data != null) {
            cacheImpressionUrls(slotId, data);
            adDataCache.put(slotId, data);
            refreshHandler.removeMessages(slotId);

            if (responseJSON.ad_cache_time > 0) {
                long now = SystemClock.uptimeMillis() / 1000;
                // Example: ad_cache_time 300 at uptime 1000 s stores expiry 1300, and with the
                // refresh flag set the message fires at uptime 1300000 ms.
                int expiry = (int) (responseJSON.ad_cache_time + now);
                cacheExpiry.put(slotId, expiry);

                if (refreshFlags.get(slotId)) {
                    Message message = refreshHandler.obtainMessage(slotId);
                    message.arg1 = 1;
                    // Schedule request when the expiry time comes
                    refreshHandler.sendMessageAtTime(message, ((long) expiry) * 1000);
                }
            } else {
                // 0 marks no expiry, so getAdvert keeps returning this data until a new response
                // replaces it.
                cacheExpiry.put(slotId, 0);
            }
        }
        return data;
    }

    /**
     * Reuses and clears the slot's existing list, so afterwards the slot holds exactly the
     * impression URLs of the ads in data.
     */
    private void cacheImpressionUrls(int slotId, AdvertVo.AdvertData data) {
        List<String> urls = impressionUrls.get(slotId);
        if (urls == null) {
            urls = new ArrayList<>();
        } else {
            urls.clear();
        }

        if (data.advList != null && data.advList.size() > 0) {
            for (int i = 0; i < data.advList.size(); ++i) {
                AdvertVo.AdvItem advItem = data.advList.get(i);
                if (advItem == null || advItem.sspAdvertData == null
                        || advItem.sspAdvertData.native_material == null
                        || advItem.sspAdvertData.native_material.impression_monitor_url == null) {
                    continue;
                }
                urls.addAll(advItem.sspAdvertData.native_material.impression_monitor_url);
            }
        }

        impressionUrls.put(slotId, urls);
    }

    /**
     * vs joins an "&image_url=…&logo_url=…" pair for each native ad. A result longer than 128
     * characters is replaced by HashUtil.hash of it. vs stays empty when advList is null or empty.
     */
    private static void buildImageParams(AdvertVo.AdvertData data) {
        data.vs = "";
        if (data.advList != null && data.advList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < data.advList.size(); ++i) {
                AdvertVo.AdvItem advItem = data.advList.get(i);
                if (advItem == null || advItem.sspAdvertData == null
                        || advItem.sspAdvertData.native_material == null) {
                    continue;
                }

                Native_Material native_material = advItem.sspAdvertData.native_material;
                sb.append("&image_url=");
                sb.append(native_material.image_url);
                sb.append("&logo_url=");
                sb.append(native_material.logo_url);
            }
            data.vs = sb.length() > 128 ?
                    HashUtil.hash(sb.toString()) : sb.toString();
        }
    }

    /**
     * Returns null for anything but a native ad, so callers can skip it.
     */
    private static AdvertVo.AdvItem toAdvItem(Ads sspAdvertData) {
        if (sspAdvertData == null || sspAdvertData.material_type != 2
                || sspAdvertData.native_material == null) {
            return null;
        }

        AdvertVo.AdvItem advItem = new AdvertVo.AdvItem();
        advItem.ssp = true;
        advItem.sspAdvertData = sspAdvertData;
        advItem.countid = null;
        return advItem;
    }

    /**
     * The entry itself is kept; only the returned value becomes null. Example: expiry 1300 read at
     * uptime 1300 s already counts as expired.
     */
    public AdvertVo.AdvertData getAdvert(int slotId) {
        AdvertVo.AdvertData data = adDataCache.get(slotId);

        int expiry = cacheExpiry.get(slotId);
        if (expiry != 0) {
            // Expired entries are not returned
            long now = SystemClock.uptimeMillis() / 1000;
            if (expiry <= now) {
                data = null;
            }
        }

        return data;
    }

    /**
     * Only block IDs 176 to 180 can be ready, and any other ID returns false. Each of those blocks
     * is ready only when every AdvertManager slot listed for it has no ads.
     */
    public static boolean isBlockReady(int blockId) {
        boolean supportedBlockId = false;
        switch (blockId) {
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
            {
                supportedBlockId = true;
                break;
            }
            default: break;
        }

        boolean ready = false;
        if (supportedBlockId) {
            switch (blockId) {
                case 176: {
                    if (isSlotEmpty(159) && isSlotEmpty(160) && isSlotEmpty(161)) {
                           ready = true;
                    }
                    break;
                }
                case 177: {
                    if (isSlotEmpty(162) && isSlotEmpty(163) && isSlotEmpty(164)) {
                           ready = true;
                    }
                    break;
                }
                case 178: {
                    if (isSlotEmpty(172) && isSlotEmpty(173) && isSlotEmpty(174)) {
                           ready = true;
                    }
                    break;
                }
                case 179: {
                    ready = isSlotEmpty(138);
                    break;
                }
                case 180: {
                    ready = isSlotEmpty(175);
                    break;
                }
                default: break;
            }
        }

        return supportedBlockId && ready;
    }

    /**
     * A slot counts as empty when no AdvertVo is loaded, when it has no data, or when its advList
     * is null or empty.
     */
    private static boolean isSlotEmpty(int slotId) {
        AdvertManager manager = AdvertManager.getInstance();
        AdvertVo vo = manager.advertVo;
        if (vo == null) {
            return true;
        }
        AdvertVo.AdvertData data = vo.getAdvert(slotId);
        if (data == null) {
            return true;
        }

        return data.advList == null || data.advList.size() == 0;
    }

    /**
     * Placeholders in click_url are filled and written back before the type check. Interaction
     * type 2 opens the URL and reports the click, and type 3 leads to a download; any other type
     * does nothing. With ad_src other than 2, the click URL itself is the download URL. With
     * ad_src 2, an existing download_dest_url is used, or one is fetched from the click URL.
     */
    public final void onAdClick(Ads mAdData, String adUrl, Context context,
                                String downPosY, String downPosX) {
        String clickUrl = mAdData.native_material.click_url;
        if (clickUrl != null) {
            clickUrl = replaceClickPosition(clickUrl, downPosY, downPosX);
            mAdData.native_material.click_url = clickUrl;
        }

        if (mAdData.material_type != 2 || mAdData.native_material == null) {
            return;
        }

        Native_Material nativeMaterial = mAdData.native_material;
        int interactionType = nativeMaterial.interaction_type;

        if (interactionType == 2) {
            StockNavigator.openUrl(clickUrl, context, adUrl);
            reportUrls(mAdData.native_material.click_monitor_url, "click_ad");
        } else if (interactionType == 3) {
            int adSrc = mAdData.ad_src;
            if (adSrc != 2) {
                // The click url is used as the download url
                mAdData.native_material.download_dest_url = mAdData.native_material.click_url;
                showDownloadDialog(mAdData, context);
            } else if (!TextUtils.isEmpty(mAdData.native_material.download_dest_url)) {
                showDownloadDialog(mAdData, context);
            } else {
                // Request the click url to obtain the download url
                TrackingRequest.ResponseCallback responseCallback = new TrackingRequest.ResponseCallback() {
                    @Override
                    public void onResult(String data) {
                        DownloadJson downloadJson = null;
                        Gson gson = new Gson();
                        try {
                            downloadJson = gson.fromJson(data, DownloadJson.class);
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }

                        if (downloadJson == null || downloadJson.data == null
                                || downloadJson.data.dstlink == null) {
                            return;
                        }

                        if (downloadJson.data.clickid != null) {
                            downloadJson.data.dstlink = downloadJson.data.dstlink
                                    .replace("CLICK_ID", downloadJson.data.clickid);
                        }
                        mAdData.native_material.download_dest_url = downloadJson.data.dstlink;
                        showDownloadDialog(mAdData, context);
                    }
                };
                RequestBase request = new TrackingRequest(mAdData.native_material.click_url,
                        responseCallback);
                request.data = "get_download_url";
                NetworkManager.getInstance().sendRequest(request);
            }
        }
    }

    /**
     * While a download is running, it only shows an info dialog and returns. That dialog names the
     * app whose pending entry matches the stored current download URL, and its wording depends on
     * whether this ad is that same download. Otherwise, for interaction type 3, it asks for
     * confirmation, with text and button label depending on whether the connection is Wi-Fi.
     */
    private void showDownloadDialog(final Ads mAdData, final Context context) {
        String tips;
        if (SSPDownloadService.isDownloading()) {
            final BaseDialog dialog = new BaseDialog();
            dialog.setTitle("提示");
            AppPreferences.getInstance();
            String curDownloadApp = AppPreferences.getString("sspad", "curent_download_url");
            List<Native_Material> uncompleted = loadMaterialList();
            String appName = "";
            // Stops at the first match that has a non-empty name; if none has one, the name from
            // the last match, possibly empty or null, is used.
            if (curDownloadApp != null && uncompleted.size() > 0) {
                for (int i = 0; i < uncompleted.size(); ++i) {
                    Native_Material material = uncompleted.get(i);
                    if (material != null
                            && curDownloadApp.equals(material.download_dest_url)) {
                        appName = material.app_name;
                        if (!TextUtils.isEmpty(appName)) {
                            break;
                        }
                    }
                }
            }
            if (curDownloadApp != null && curDownloadApp.equals(mAdData.native_material.download_dest_url)) {
                tips = "已经在下载" + appName + "安装包了,请稍候";
            } else {
                tips = "正在下载" + appName + "安装包,请稍后再试";
            }
            dialog.content = tips;

            dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    dialog.dismiss();
                }
            });
            BaseActivity activity = AppContext.getInstance().getCurrentActivity();
            if (activity != null) {
                dialog.showIfAttached(activity);
            }
            return;
        }

        if (mAdData.native_material.interaction_type != 3) {
            return;
        }

        String msg = String.format("即将下载%s安装包,是否下载?",
                mAdData.native_material.app_name == null ? "" : mAdData.native_material.app_name);
        boolean isWifi = (NetworkManager.getInstance().connectionState == NetworkManager
                .ConnectionState.NETWORK_WIFI);
        tips = isWifi ? msg : "当前不在WIFI网络下,下载会耗费一些流量,是否下载?";

        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle("下载提示");
        dialog.content = tips;

        final boolean finalIsWifi = isWifi;
        String button = isWifi ? "下载" : "继续下载";
        dialog.setConfirmButton(button, new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // Order on confirm: report the click and download-start URLs, add the material to
                // the stored pending list, record it as the current download, and start the
                // service, passing true when not on Wi-Fi. The install receiver is registered at
                // most once per manager, on the application context.
                dialog.dismiss();
                reportUrls(mAdData.native_material.click_monitor_url, "click_ad");
                reportUrls(mAdData.native_material.dstart_monitor_url,
                        "start_download_app");
                List<Native_Material> uncompleted = loadMaterialList();
                uncompleted.add(mAdData.native_material);
                saveMaterialList(uncompleted);
                String curDownloadApp = mAdData.native_material.download_dest_url;
                AppPreferences.getInstance();
                AppPreferences.putString("sspad", "curent_download_url", curDownloadApp);
                SSPDownloadService.startDownload(context, mAdData, !finalIsWifi);
                if (installReceiver == null) {
                    installReceiver = new AppInstallReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                    intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
                    intentFilter.addDataScheme("package");
                    DzhApplication.getInstance().registerReceiver(installReceiver, intentFilter);
                }
            }
        });

        dialog.setCancelButton("取消", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                dialog.dismiss();
            }
        });

        BaseActivity activity = AppContext.getInstance().getCurrentActivity();
        if (activity != null) {
            dialog.showIfAttached(activity);
        }
    }

    /**
     * DOWN_Y and DOWN_X always become -1, while SLOT_Y and SLOT_X take the given positions, or -1
     * when null. For example, "x=SLOT_X&y=SLOT_Y&d=DOWN_X" with X "40" and Y null becomes
     * "x=40&y=-1&d=-1". Note the argument order is Y before X.
     */
    private String replaceClickPosition(String clickUrl, String downPosY, String downPosX) {
        if (clickUrl == null) {
            return clickUrl;
        }
        clickUrl = clickUrl.replace("DOWN_Y", "-1").replace("DOWN_X", "-1");

        downPosY = downPosY == null ? "-1" : downPosY;
        downPosX = downPosX == null ? "-1" : downPosX;
        clickUrl = clickUrl.replace("SLOT_Y", downPosY).replace("SLOT_X", downPosX);

        return clickUrl;
    }

    public final void clearEmptyCache() {
        for (int i = 0; i < cacheExpiry.size(); ++i) {
            int expiry = cacheExpiry.valueAt(i);
            if (expiry == 0) {
                adDataCache.setValueAt(i, null);
            }
        }
    }

    /**
     * Removes only the cached data and expiry; impression URLs, refresh flags and queued handler
     * messages for these slots remain.
     */
    public final void removeSlots(int... slots) {
        if (slots == null || slots.length <= 0) {
            return;
        }

        for (int i = 0; i < slots.length; ++i) {
            int slotId = slots[i];
            adDataCache.delete(slotId);
        	cacheExpiry.delete(slotId);
        }
    }

    /**
     * A null or empty list is stored as an empty string, which loadMaterialList reads back as an
     * empty list.
     */
    static void saveMaterialList(List<Native_Material> materialList) {
        String json = "";
        if (materialList != null && materialList.size() > 0) {
            Gson gson = new Gson();
            json = gson.toJson(materialList);
        }
        AppDatabase tag = AppDatabase.getInstance();
        tag.saveString("json_material_list", json);
    }

    /**
     * Returns a new mutable list every time; a missing value or JSON that fails to parse gives an
     * empty list.
     */
    static List<Native_Material> loadMaterialList() {
        List<Native_Material> materialList = new ArrayList<Native_Material>();
        AppDatabase tag = AppDatabase.getInstance();
        String json = tag.getString("json_material_list");
        if (TextUtils.isEmpty(json)) {
            return materialList;
        }

        Gson gson = new Gson();
        try {
            ArrayList<Native_Material> list = gson.fromJson(json, new com.google.gson.reflect.TypeToken<ArrayList<Native_Material>>() {}.getType());
            if (list != null && list.size() > 0) {
                materialList.addAll(list);
            }
        } catch (JsonParseException e) {
        }

        return materialList;
    }

    /**
     * On a package add or replace, finds the first pending material whose app_pkg matches the
     * installed package, ignoring case. It then reports that material's install-end URLs, removes
     * it from the stored list and stops, so only one entry is cleared per broadcast.
     */
    public class AppInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<Native_Material> uncompleted = loadMaterialList();
            if (uncompleted.size() == 0) {
                return;
            }
            String action = intent.getAction();
            if ("android.intent.action.PACKAGE_ADDED".equals(action)
                    || "android.intent.action.PACKAGE_REPLACED".equals(action)) {
                String pckName = intent.getData().getSchemeSpecificPart();
                if (pckName == null) {
                    return;
                }
                for (int i = 0; i < uncompleted.size(); ++i) {
                    Native_Material material = uncompleted.get(i);
                    if (material == null) {
                        continue;
                    }
                    if (pckName.equalsIgnoreCase(material.app_pkg)) {
                        SSPManager.reportUrls(material.iend_monitor_url, "finished_install_app");
                        uncompleted.remove(material);
                        SSPManager.saveMaterialList(uncompleted);
                        return;
                    }
                }
            }
        }
    }

}
