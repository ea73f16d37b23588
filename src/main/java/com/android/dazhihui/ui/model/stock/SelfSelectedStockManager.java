package com.android.dazhihui.ui.model.stock;

import android.content.Intent;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.database.SelfStockDb;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The user's self-selected stocks, the browse history and the capital (held) stocks, as the self
 * stock table keeps them (self type 0, 1 and 4). The version is the one of the list last
 * synchronised with the server; 0 asks the server for the whole list at the next synchronisation
 * (as after a login by another user).
 */
public class SelfSelectedStockManager {
    public static final int SELF_TYPE_SELF = 0;
    public static final int SELF_TYPE_BROWSE = 1;
    public static final int SELF_TYPE_CAPITAL = 4;
    public static final String ACTION_SELF_STOCK_ADD_OR_DEL = "com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL";

    private static SelfSelectedStockManager instance;
    private int selfStockVersion;
    private final Vector<SelfStock> selfStocks = new Vector<>();
    private final Vector<SelfStock> browseStocks = new Vector<>();
    private final Vector<SelfStock> capitalStocks = new Vector<>();

    protected SelfSelectedStockManager() {
    }

    public static synchronized SelfSelectedStockManager getInstance() {
        if (instance == null) {
            instance = new SelfSelectedStockManager();
            // From the table at once: the order form's 自选 tab reads the list without loading it, and a quote's save
            // (synchronizeSelfStockToDB) writes back what is held.
            instance.loadDataFromLocal();
        }
        return instance;
    }

    public void setSelfStockVersion(int version) {
        this.selfStockVersion = version;
    }

    public int getSelfStockVersion() {
        return selfStockVersion;
    }

    /** Reloads the three lists from the self stock table. */
    public synchronized void loadDataFromLocal() {
        SelfStockDb db = SelfStockDb.getInstance();
        replace(selfStocks, db.getStocksByType(String.valueOf(SELF_TYPE_SELF)));
        replace(browseStocks, db.getStocksByType(String.valueOf(SELF_TYPE_BROWSE)));
        replace(capitalStocks, db.getStocksByType(String.valueOf(SELF_TYPE_CAPITAL)));
    }

    private static void replace(Vector<SelfStock> list, Vector<SelfStock> stocks) {
        Vector<SelfStock> copy = stocks == null ? new Vector<SelfStock>() : new Vector<>(stocks);
        list.clear();
        list.addAll(copy);
    }

    public synchronized boolean isSelfStock(String code) {
        return indexOf(selfStocks, code) >= 0;
    }

    public boolean exitSelfStock(String code) {
        return isSelfStock(code);
    }

    public synchronized SelfStock getSelfStock(String code) {
        int i = indexOf(selfStocks, code);
        return i < 0 ? null : selfStocks.get(i);
    }

    private static int indexOf(Vector<SelfStock> list, String code) {
        if (code == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (code.equals(list.get(i).code)) {
                return i;
            }
        }
        return -1;
    }

    /** The list itself, as the screens read it. */
    public Vector<SelfStock> getSelfStockVec() {
        return selfStocks;
    }

    public synchronized Vector<SelfStock> getSelfStockVector() {
        return new Vector<>(selfStocks);
    }

    public synchronized Vector<SelfStock> getRealSelfStockVecByShallowCopy() {
        return new Vector<>(selfStocks);
    }

    public int getSelfStockVectorSize() {
        return selfStocks.size();
    }

    public synchronized Vector<String> getSelfStockCodeVector() {
        return codes(selfStocks, 0, selfStocks.size() - 1);
    }

    /** The codes from start to end (both included). */
    public synchronized Vector<String> getSelfStockCodeVector(int start, int end) {
        return codes(selfStocks, start, end);
    }

    public synchronized Vector<String> getRealSelfStockCodeVector(int start, int end) {
        return codes(selfStocks, start, end);
    }

    public synchronized Vector<String> getBrowseStockCodeVector() {
        return codes(browseStocks, 0, browseStocks.size() - 1);
    }

    public synchronized Vector<String> getBrowseStockCodeVector(int start, int end) {
        return codes(browseStocks, start, end);
    }

    /** The link with the codes of the recently browsed stocks appended as "codes=A,B,...". */
    public synchronized String appendSpecialBrowseStockVector(String url) {
        StringBuilder codes = new StringBuilder();
        for (String code : getBrowseStockCodeVector()) {
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(code);
        }
        return url + (url.contains("?") ? "&" : "?") + "codes=" + codes;
    }

    private static Vector<String> codes(Vector<SelfStock> list, int start, int end) {
        Vector<String> codes = new Vector<>();
        for (int i = Math.max(start, 0); i <= end && i < list.size(); i++) {
            codes.add(list.get(i).code);
        }
        return codes;
    }

    /** Adds a stock at the top of the list, saves it and tells the screens; false when it was there. */
    public boolean addSelfStock(String code, String name) {
        if (addSelfStockToLocalForGroup(code, name)) {
            sendSelfStockAddOrDelBroadCast();
            return true;
        }
        return false;
    }

    /** Adds a stock at the top of the list and saves it; false when it is already there. */
    public synchronized boolean addSelfStockToLocalForGroup(String code, String name) {
        if (code == null || isSelfStock(code)) {
            return false;
        }
        SelfStock stock = new SelfStock(name, code, 0);
        stock.setSelfType(SELF_TYPE_SELF);
        selfStocks.add(0, stock);
        SelfStockDb.getInstance().addStock(stock);
        requestQuotes();
        return true;
    }

    /**
     * Asks the quotes of the self stocks (2990, 107): SelfGroupManager takes each answer in with its stock type,
     * decimals and prices (updateSelfStock) and saves the list, so an added stock gets its real type.
     */
    private void requestQuotes() {
        PacketWriter writer = new PacketWriter(2990);
        writer.writeShort(107);
        writer.writeInt(0);
        writer.writeStringVector(getSelfStockCodeVector());
        PacketRequest request = new PacketRequest(writer);
        request.setListener(SelfGroupManager.InstanceHolder.getInstance());
        NetworkManager.getInstance().sendRequest(request);
    }

    public void removeSelfStock(String code) {
        if (removeSelfStockFromLocal(code)) {
            sendSelfStockAddOrDelBroadCast();
        }
    }

    public synchronized boolean removeSelfStockFromLocal(String code) {
        int i = indexOf(selfStocks, code);
        if (i < 0) {
            return false;
        }
        selfStocks.remove(i);
        SelfStockDb.getInstance().deleteStock(code, String.valueOf(SELF_TYPE_SELF));
        return true;
    }

    public synchronized void clearLocalSelfStockVector() {
        selfStocks.clear();
        SelfStockDb.getInstance().deleteStocksByType(String.valueOf(SELF_TYPE_SELF));
    }

    /** Cloud to local (the self-stock dialog): the user's first cloud group becomes the list (3003: 201, 207). */
    public void requestDownloadSelfStock() {
        syncWithCloud(false, true);
    }

    /** Local to cloud (the self-stock dialog): the list is sent whole into the user's first cloud group (3003: 201, 206). */
    public void requestUploadSelfStock() {
        syncWithCloud(true, false);
    }

    /** Merge (the self-stock dialog): the cloud group's stocks and the list are joined on both sides (3003: 201, 207, 206). */
    public void syncSelfStockByProtocol_3003_110() {
        syncWithCloud(true, true);
    }

    /** Reads the user's first cloud group; download takes its stocks in (ahead of the list's others when merging), upload sends the list. */
    private void syncWithCloud(final boolean upload, final boolean download) {
        final SelfGroupManager manager = SelfGroupManager.InstanceHolder.getInstance();
        manager.sendRequest(201, SelfGroupManager.newUserJson().toString(), new SelfGroupCallback<Object, Object>() {
            @Override
            public void onSuccess(Object result) {
                SelfGroupList list = (SelfGroupList) result;
                if (list == null || list.groups == null || list.groups.isEmpty()) {
                    return;
                }
                final SelfGroupList.SelfGroup group = list.groups.get(0);
                if (!download) {
                    uploadInto(manager, group);
                    return;
                }
                try {
                    manager.sendRequest(207, SelfGroupManager.newUserJson().put("GrpID", group.id).put("GrpVer", 0).toString(),
                            new SelfGroupCallback<Object, Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            List<String> cloud = result == null ? new ArrayList<String>() : (List<String>) result;
                            Vector<SelfStock> stocks = new Vector<>();
                            for (String code : cloud) {
                                SelfStock stock = getSelfStock(code);
                                stocks.add(stock != null ? stock : new SelfStock("", code, 0));
                            }
                            for (SelfStock stock : upload ? getSelfStockVector() : new Vector<SelfStock>()) {
                                if (!cloud.contains(stock.code)) {
                                    stocks.add(stock);
                                }
                            }
                            setLocalSelfStockVector(stocks);
                            sendSelfStockAddOrDelBroadCast();
                            if (upload) {
                                uploadInto(manager, group);
                            }
                        }
                    }, null);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, SelfGroupManager.getUserName());
    }

    /** The list is sent whole (206, action 2) as the cloud group's stocks. */
    private void uploadInto(SelfGroupManager manager, SelfGroupList.SelfGroup group) {
        group.codes = new ArrayList<>(getSelfStockCodeVector());
        manager.syncGroupStocks(group, null, 2, new SelfGroupCallback());
    }

    /** Replaces the list (as after a synchronisation) and saves it. */
    public synchronized void setLocalSelfStockVector(Vector<SelfStock> stocks) {
        replace(selfStocks, stocks);
        for (SelfStock stock : selfStocks) {
            stock.setSelfType(SELF_TYPE_SELF);
        }
        save(SELF_TYPE_SELF, selfStocks);
        requestQuotes();
    }

    /** Replaces the capital stocks, keeping the pins of those already held. */
    public synchronized void setLocalCapitalStockVectorAndPingTop(Vector<SelfStock> stocks) {
        for (SelfStock stock : stocks) {
            int i = indexOf(capitalStocks, stock.code);
            if (i >= 0) {
                stock.pingTop = capitalStocks.get(i).pingTop;
            }
            stock.setSelfType(SELF_TYPE_CAPITAL);
        }
        replace(capitalStocks, stocks);
        save(SELF_TYPE_CAPITAL, capitalStocks);
    }

    public Vector<SelfStock> getCapitalStockVec() {
        return capitalStocks;
    }

    /** Takes a quote into the self stock of the same code. */
    public synchronized void updateSelfStock(SelfStock stock) {
        update(selfStocks, stock);
    }

    public synchronized void updateBrowseStock(SelfStock stock) {
        update(browseStocks, stock);
    }

    private static void update(Vector<SelfStock> list, SelfStock stock) {
        int i = indexOf(list, stock.code);
        if (i < 0) {
            return;
        }
        SelfStock held = list.get(i);
        // A copy: the quote updaters decode every row of an answer into one reused object.
        SelfStock copy = new SelfStock(stock.name, stock.code, stock.getType(), stock.getDecLen(), stock.closePrice,
                stock.latestPrice, stock.isLoan(), stock.getBulletin(), held.getSelfType(), stock.getTradeVolumn(),
                stock.getTradeNumbers(), held.pingTop);
        copy.up = stock.up;
        copy.down = stock.down;
        list.set(i, copy);
    }

    public synchronized void removeBrowseStock(String code) {
        int i = indexOf(browseStocks, code);
        if (i >= 0) {
            browseStocks.remove(i);
            SelfStockDb.getInstance().deleteStock(code, String.valueOf(SELF_TYPE_BROWSE));
        }
    }

    /** Drops the browsed codes the quote server doesn't know (no name after an update). */
    public synchronized void deleteInvalidBrowserStock() {
        for (int i = browseStocks.size() - 1; i >= 0; i--) {
            SelfStock stock = browseStocks.get(i);
            if (stock.name == null || stock.name.length() == 0) {
                browseStocks.remove(i);
                SelfStockDb.getInstance().deleteStock(stock.code, String.valueOf(SELF_TYPE_BROWSE));
            }
        }
    }

    /** Writes the self stocks and the browse history to the table. */
    public synchronized void synchronizeSelfStockToDB() {
        save(SELF_TYPE_SELF, selfStocks);
        save(SELF_TYPE_BROWSE, browseStocks);
    }

    /** The table gives the last row first, so the list goes in from its bottom up. */
    private static void save(int selfType, Vector<SelfStock> list) {
        SelfStockDb db = SelfStockDb.getInstance();
        db.deleteStocksByType(String.valueOf(selfType));
        if (!list.isEmpty()) {
            // addStocks keeps the order: the first stock gets the highest row id, and the reads
            // reverse the row order back.
            db.addStocks(new Vector<>(list));
        }
    }

    /** Tells the screens that the list changed (the search's rows and the chart's bottom bar register for it). */
    public void sendSelfStockAddOrDelBroadCast() {
        DzhApplication.getAppContext().sendBroadcast(new Intent(ACTION_SELF_STOCK_ADD_OR_DEL));
    }
}
