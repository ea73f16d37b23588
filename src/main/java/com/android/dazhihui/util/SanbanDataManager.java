/*
 * Fetches, stores and rebuilds the configuration behind the SANBAN and CYB menus and index lists.
 * One lazily created instance is the ResponseListener for its own requests. requestConfigs sends
 * the two config requests, and handleResponse tells the answers apart by comparing the request
 * object with the stored fields, parses the JSON array with Gson and keeps its first element.
 * Configs that pass its checks are saved as raw JSON under the preference keys SANBAN_CFG and
 * SANBAN_CYB. The load methods later read that JSON back, parse it again and turn its entries into
 * TopMenuItem or IndexItem lists, so they depend only on the stored preferences and not on a live
 * response.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.cache.CacheFileUtils;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.delegate.domain.CybAndSanBan;
import com.android.dazhihui.ui.delegate.domain.SanbanCfg;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.TopMenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SanbanDataManager implements ResponseListener {
    public static Context appContext;
    private static SanbanDataManager instance;
    /**
     * cybMenuItems, cybIndexItems, sanbanIndexItems, menuItems and sanbanMenuItems are each
     * rebuilt by one load method and stay null until that method first finds stored JSON.
     */
    private List<TopMenuItem> cybMenuItems;
    private List<IndexItem> cybIndexItems;
    private List<IndexItem> sanbanIndexItems;
    public List<IndexItem> indexItems;
    public List<TopMenuItem> menuItems;
    private List<TopMenuItem> sanbanMenuItems;
    private SanbanDataManager() {
    }

    public static SanbanDataManager getInstance() {
        // The first call also stores the application context in appContext, which the tip cache
        // write uses; later calls return the same object.
        if (instance == null) {
            instance = new SanbanDataManager();
            appContext = DzhApplication.getAppContext();
        }
        return instance;
    }

    /**
     * sanbanCfg and cybAndSanBan hold the latest parse, from either handleResponse or a load
     * method; tipJson is set only by handleResponse.
     */
    public SanbanCfg sanbanCfg;
    public CybAndSanBan cybAndSanBan;
    public TipJson tipJson;
    /**
     * These fields identify which answer has arrived in handleResponse; once a field is replaced,
     * a late answer to the old request object matches no branch and is dropped.
     */
    public ParamRequest sanbanCfgRequest;
    public ParamRequest cybRequest;
    public ParamRequest tipRequest;

    /** Sends the SANBAN_CFG and SANBAN_CYB requests (the start sends them after its dispatch); handleResponse stores their answers. */
    public final void requestConfigs() {
        this.sanbanCfgRequest = new ParamRequest();
        this.sanbanCfgRequest.path = AppConfig.getSanbanCfg();
        this.sanbanCfgRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.sanbanCfgRequest);
        this.cybRequest = new ParamRequest();
        this.cybRequest.path = AppConfig.getSanbanCyb();
        this.cybRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.cybRequest);
    }

    public final List<String> getSanbanFlagIds() {
        List flagIds;
        flagIds = new ArrayList();
        // Returns a new list on each call, empty when no config with an sbcfg list is held. Each
        // entry is "SO" followed by flag_id, so a flag_id of 12 gives "SO12".
        if (this.sanbanCfg != null && this.sanbanCfg.getData() != null && this.sanbanCfg.getData().getSbcfg() != null) {
            List sbcfgList = this.sanbanCfg.getData().getSbcfg();
            for (int j=0;j<sbcfgList.size();j++) {
                flagIds.add("SO" + ((SanbanCfg.DetailData) sbcfgList.get(j)).getFlag_id());
            }
        }
        return flagIds;
    }

    /**
     * Timeouts and network errors are ignored: nothing is retried, and the fields keep their
     * previous values.
     */
    @Override
    public final void handleTimeout(RequestHandle request) {
    }

    @Override
    public final void handleResponse(RequestHandle request,Response response) {
        // Each branch handles one request; a null response ends the branch with no change.
        if (request == this.sanbanCfgRequest) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            } else {
                try {
                    // The bytes are decoded as UTF-8, and the JSON must be an array. Any parse
                    // error is caught and logged, and nothing is stored.
                    String json = new String(rawResponse.data, "UTF-8");
                    List parsedList = (List) new Gson().fromJson(json,new TypeToken<List<SanbanCfg>>() {}.getType());
                    if ((parsedList == null) || (parsedList.size() == 0)) {
                        return;
                    }else {
                        // sanbanCfg is replaced before validation, so an answer with an empty
                        // sbcfg list still becomes the in-memory config, while the preference
                        // keeps the last JSON that passed.
                        this.sanbanCfg = ((SanbanCfg) parsedList.get(0));
                        if ((this.sanbanCfg == null) || (this.sanbanCfg.getData() == null) || (this.sanbanCfg.getData().getSbcfg() == null) || (this.sanbanCfg.getData().getSbcfg().size() == 0)) {
                            return;
                        }else {
                            // Only JSON with a non-empty sbcfg list is saved, which is why
                            // loadSanbanMenus and loadSanbanIndexes can call get(0) and getData()
                            // without checks.
                            PreferenceStore.getInstance(DzhApplication.getAppContext()).putString("SANBAN_CFG", json);
                        }
                    }
                } catch (Exception e) {
                    Functions.logException();
                }
            }
            return;
        }
        if (request == this.tipRequest) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            }else {
                try {
                    String json = new String(rawResponse.data, "UTF-8");
                    List parsedList = (List) new Gson().fromJson(json,new TypeToken<List<TipJson>>() {}.getType());
                    if ((parsedList == null) || (parsedList.size() == 0)) {
                        return;
                    }else {
                        // The tip JSON is written to a DOWNLOAD_JSON_TIP file in the "files" cache
                        // subdirectory, using the appContext set by getInstance, before tipJson is
                        // assigned.
                        CacheFileUtils.writeBytes(new File(CacheFileUtils.getCacheSubDir(appContext, "files"), "DOWNLOAD_JSON_TIP"), json.getBytes());
                        this.tipJson = ((TipJson) parsedList.get(0));
                    }
                } catch (Exception e) {
                    Functions.logException();
                }
            }
            return;
        }
        if (request == this.cybRequest) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            } else {
                try {
                    String json = new String(rawResponse.data, "UTF-8");
                    List parsedList = (List) new Gson().fromJson(json,new TypeToken<List<CybAndSanBan>>() {}.getType());
                    if ((parsedList == null) || (parsedList.size() == 0)) {
                        return;
                    } else {
                        this.cybAndSanBan = ((CybAndSanBan) parsedList.get(0));
                        // This check is looser than the SANBAN one: any non-null data is saved,
                        // even when its menu or index lists are empty.
                        if ((this.cybAndSanBan == null) || (this.cybAndSanBan.getData() == null)) {
                            return;
                        }
                        PreferenceStore.getInstance(DzhApplication.getAppContext()).putString("SANBAN_CYB", json);
                    }
                } catch (Exception e) {
                    Functions.logException();
                }
            }
            return;
        }
    }

    @Override
    public final void netException(RequestHandle request, Exception exp) {
    }

    public final List<TopMenuItem> loadSanbanMenus() {
        List configList = null;
        // Reads back the JSON saved by handleResponse; when none is stored, the earlier menuItems
        // is returned, which is null before any successful load.
        String value = PreferenceStore.getInstance(DzhApplication.getAppContext()).getString("SANBAN_CFG");
        if (!TextUtils.isEmpty((CharSequence) value)) {
            configList = (List) new Gson().fromJson(value,new TypeToken<List<SanbanCfg>>() {}.getType());
            // get(0) and getData() rely on the stored JSON having passed the checks in
            // handleResponse; this call also replaces sanbanCfg with the stored config.
            this.sanbanCfg = ((SanbanCfg) configList.get(0));
            // A new list is built on each call, so callers that hold the old list do not see the
            // change.
            this.menuItems = new ArrayList();

            if (this.sanbanCfg.getData().getKcblm() != null) {
                List<SanbanCfg.DetailData> detail = this.sanbanCfg.getData().getKcblm();
                for (int j=0; j<detail.size(); j++) {
                    value = detail.get(j).getInfo();
                    // info is "menu name&call url"
                    int n = value.indexOf("&");
                    TopMenuItem topMenuItem = new TopMenuItem();
                    // The split is at the first '&': "News&page?a=1&b=2" gives the menu name
                    // "News" and the call url "page?a=1&b=2". With no '&', indexOf returns -1 and
                    // substring(0, -1) throws, and nothing here catches that.
                    topMenuItem.setMenuname(value.substring(0, n));
                    topMenuItem.setCallurl(value.substring(n + 1));
                    topMenuItem.setFlag_id(detail.get(j).getFlag_id());
                    this.menuItems.add(topMenuItem);
                }
            }
            return this.menuItems;
        } else {
            return this.menuItems;
        }
    }

    public final List<IndexItem> loadSanbanIndexes() {
        // Follows the same storage rules as loadSanbanMenus: an empty preference returns the
        // earlier sanbanIndexItems, which may be null.
        String configJson = PreferenceStore.getInstance(DzhApplication.getAppContext()).getString("SANBAN_CFG");

        if (!TextUtils.isEmpty(configJson)) {
            List<SanbanCfg> configList = (List) new Gson().fromJson(configJson,
                    new TypeToken<List<SanbanCfg>>() {
                    }.getType());
            this.sanbanCfg = configList.get(0);
            this.sanbanIndexItems = new ArrayList();

            // Each kcbzs info string is used whole as the index code, with no splitting.
            if (configList.get(0).getData().getKcbzs() != null) {
                Iterator
                        iterator = ((List) configList.get(0).getData().getKcbzs()).iterator();
                while (iterator.hasNext()) {
                    SanbanCfg.DetailData item = (SanbanCfg.DetailData) iterator
                            .next();
                    IndexItem indexItem = new IndexItem();
                    indexItem.setIndexCode(item.getInfo());
                    this.sanbanIndexItems.add(indexItem);
                }
            }
            return this.sanbanIndexItems;
        } else {
            return this.sanbanIndexItems;
        }
    }

    public final List<TopMenuItem> loadCybSanbanMenus() {
        List configList = null;
        // Builds sanbanMenuItems from the xsblm entries of the stored CYB JSON, with the same
        // name&url split as loadSanbanMenus, so an info without '&' throws here too.
        String value = PreferenceStore.getInstance(DzhApplication.getAppContext()).getString("SANBAN_CYB");
        if (!TextUtils.isEmpty((CharSequence) value)) {
            configList = (List) new Gson().fromJson(value,new TypeToken<List<CybAndSanBan>>() {}.getType());
            // For JSON saved by handleResponse, get(0) exists and getData() is non-null, because
            // CYB is saved only when its data is non-null.
            this.cybAndSanBan = ((CybAndSanBan) configList.get(0));
            this.sanbanMenuItems = new ArrayList();

            if (this.cybAndSanBan.getData().getXsblm() != null) {
                List<CybAndSanBan.DetailData> detail = this.cybAndSanBan.getData().getXsblm();
                for (int j=0; j<detail.size(); j++) {
                    value = detail.get(j).getInfo();
                    int n = value.indexOf("&");
                    TopMenuItem topMenuItem = new TopMenuItem();
                    topMenuItem.setMenuname(value.substring(0, n));
                    topMenuItem.setCallurl(value.substring(n + 1));
                    topMenuItem.setFlag_id(detail.get(j).getFlag_id());
                    this.sanbanMenuItems.add(topMenuItem);
                }
            }
            return this.sanbanMenuItems;
        } else {
            return this.sanbanMenuItems;
        }
    }

    public final List<IndexItem> loadCybIndexes() {
        String configJson = PreferenceStore.getInstance(DzhApplication.getAppContext()).getString("SANBAN_CYB");
        if (!TextUtils.isEmpty(configJson)) {
            List<CybAndSanBan> configList = (List) new Gson().fromJson(configJson,
                    new TypeToken<List<CybAndSanBan>>() {
                    }.getType());
            this.cybAndSanBan = configList.get(0);
            this.cybIndexItems = new ArrayList();
            // xsbzs info strings become index codes unchanged; an empty preference returns the
            // earlier cybIndexItems.
            if (configList.get(0).getData().getXsbzs() != null) {
                Iterator
                        iterator = ((List) configList.get(0).getData().getXsbzs()).iterator();
                while (iterator.hasNext()) {
                    CybAndSanBan.DetailData item = (CybAndSanBan.DetailData) iterator
                            .next();
                    IndexItem indexItem = new IndexItem();
                    indexItem.setIndexCode(item.getInfo());
                    this.cybIndexItems.add(indexItem);
                }
            }
            return this.cybIndexItems;
        } else {
            return this.cybIndexItems;
        }
    }

    public final List<TopMenuItem> loadCybMenus() {
        // Builds cybMenuItems from the cyblm entries of the stored CYB config and splits each info
        // at its first '&', as the other menu loaders do.
        String configJson = PreferenceStore.getInstance(DzhApplication.getAppContext()).getString("SANBAN_CYB");
        if (!TextUtils.isEmpty(configJson)) {
            List<CybAndSanBan> configList = (List) new Gson().fromJson(configJson,
                    new TypeToken<List<CybAndSanBan>>() {
                    }.getType());
            this.cybAndSanBan = configList.get(0);
            this.cybMenuItems = new ArrayList();

            if (configList.get(0).getData().getCyblm() != null) {
                Iterator
                        iterator = ((List) configList.get(0).getData().getCyblm()).iterator();
                while (iterator.hasNext()) {
                    CybAndSanBan.DetailData detailData = (CybAndSanBan.DetailData) iterator
                            .next();
                    String info = detailData.getInfo();
                    int n = info.indexOf("&");
                    TopMenuItem menuItem = new TopMenuItem();
                    menuItem.setMenuname(info.substring(0, n));
                    menuItem.setCallurl(info.substring(n + 1));
                    menuItem.setFlag_id(detailData
                            .getFlag_id());
                    this.cybMenuItems.add(menuItem);
                }
            }
            return this.cybMenuItems;
        } else {
            return this.cybMenuItems;
        }
    }
}
