/*
 * Holds one shared FunctionMenu with its function-menu groups and the request tasks that fill and
 * query them. LoadGroupsTask fetches the function list over the network and cuts the text at the
 * first '['. It reads the header and data of the first array element, and hands the groups from
 * parseGroups to the callback. Its dialog is dismissed on response, error and timeout.
 * FetchGroupsTask stores converted groups in the shared menu and looks up one item by function id,
 * while CachedGroupsTask answers from groups already stored.
 */
package com.android.dazhihui.ui.screen.stock.menu;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import android.app.Dialog;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.delegate.model.task.QueryCallback;
import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.util.AppConfig;
import java.io.UnsupportedEncodingException;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FunctionMenu {
    /**
     * Null until FetchGroupsTask stores a result; CachedGroupsTask needs it set, since findItem
     * iterates it.
     */
    public List<List<FunctionItemInfo>> groups;

    /**
     * The instance is created when this holder class is first initialized, which the JVM does once
     * and thread-safely.
     */
    public static final class InstanceHolder {
        private static final FunctionMenu instance = new FunctionMenu((byte) 0);

        public static FunctionMenu getInstance() {
            return instance;
        }
    }

    private FunctionMenu() {
        this.groups = null;
    }

    /**
     * Group i is built from the array under groupKeys[i], so the result order is fixed by the key
     * order.
     */
    static List<List<FunctionItemInfo>> parseGroups(JSONObject data) {
        List<List<FunctionItemInfo>> groups = new ArrayList<>();
        String[] groupKeys = {"行情资讯", "交易功能"};
        // The bound of 2 matches the two keys above.
        for (int i = 0; i < 2; i++) {
            try {
                JSONArray items = data.getJSONArray(groupKeys[i]);
                // The group list is added before its items are read, so a failure mid-array keeps
                // a partial group.
                groups.add(new ArrayList<FunctionItemInfo>());
                for (int j = 0; j < items.length(); j++) {
                    JSONObject itemJson = items.getJSONObject(j);
                    FunctionItemInfo functionItemInfo = new FunctionItemInfo();
                    functionItemInfo.setCompversion(itemJson.getString("compversion"));
                    functionItemInfo.setSgamer(itemJson.getString("sgamer"));
                    functionItemInfo.setFunname(itemJson.getString("funname"));
                    functionItemInfo.setLinkurl(itemJson.getString("linkurl"));
                    functionItemInfo.setImgurl(itemJson.getString("imgurl"));
                    functionItemInfo.setLinktype(itemJson.getString("linktype"));
                    functionItemInfo.setFunid(itemJson.getString("funid"));
                    // Items whose function id is not enabled are dropped from the group.
                    if (Functions.isFunctionEnabled(functionItemInfo.getFunid())) {
                        groups.get(i).add(functionItemInfo);
                    }
                }
            } catch (Exception e) {
                // Any parse error ends the whole loop. If the first key is missing the result is
                // empty; if only the second fails, one group is returned.
                Functions.logException();
                break;
            } catch (Throwable th) {
                // Non-Exception throwables also end parsing, but without logging.
                break;
            }
        }
        return groups;
    }

    /**
     * Returns the first item whose id matches, scanning groups in order and skipping null entries;
     * returns null when none match. funId must be non-null.
     */
    static FunctionItemInfo findItem(String funId, List<List<FunctionItemInfo>> groups) {
        for (List<FunctionItemInfo> group : groups) {
            for (FunctionItemInfo info : group) {
                if (info != null && funId.equals(info.getFunid())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Package-private entry used by InstanceHolder; the byte argument only tells it apart from the
     * private constructor.
     */
    FunctionMenu(byte b) {
        this();
    }

    public static final class CachedGroupsTask implements RequestTask.Listener {
        final FunctionMenu menu;
        final String funId;

        public CachedGroupsTask(FunctionMenu menu, String funId) {
            this.menu = menu;
            this.funId = funId;
        }

        @Override
        public final void onResult(QueryCallback t) {
            // Answers from the groups already held in memory, without any request.
            t.onResult(FunctionMenu.findItem(this.funId, this.menu.groups));
        }
    }

    public static final class FetchGroupsTask implements RequestTask.Converter {
        final FunctionMenu menu;
        final String funId;

        public FetchGroupsTask(FunctionMenu menu, String funId) {
            this.menu = menu;
            this.funId = funId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public final Object convert(Object t) {
            // The input must be the group list that parseGroups builds, or the unchecked cast
            // fails when the list is used.
            List<List<FunctionItemInfo>> groups = (List<List<FunctionItemInfo>>) t;
            // The groups are stored before the lookup, so later CachedGroupsTask queries see them.
            this.menu.groups = groups;
            return FunctionMenu.findItem(this.funId, groups);
        }
    }

    public static final class LoadGroupsTask implements RequestTask.Listener {
        final FunctionMenu menu;
        final Dialog dialog;

        public LoadGroupsTask(FunctionMenu functionMenu, Dialog dialog) {
            this.menu = functionMenu;
            this.dialog = dialog;
        }

        @Override
        public final void onResult(final QueryCallback callback) {
            ParamRequest lsRequest = new ParamRequest();
            lsRequest.path = AppConfig.getFunctionalAppListUrl();
            lsRequest.setListener(new ResponseListener() {
                @Override
                public final void handleResponse(RequestHandle request, Response response) {
                    // Dismissed first, so the dialog closes even when the response is null or
                    // parsing fails.
                    LoadGroupsTask.this.dialog.dismiss();
                    RawResponse rawresponse = (RawResponse) response;
                    // A null response ends here with no callback at all.
                    if (rawresponse == null) {
                        return;
                    }
                    try {
                        byte[] data = rawresponse.data;
                        String decompose = new String(data, "utf-8");
                        // If the text contains no '[', indexOf gives -1 and substring throws. That
                        // exception is caught below and reported through netException.
                        String json = decompose.substring(decompose.indexOf("["));
                        JSONObject root = new JSONArray(json).getJSONObject(0);
                        // reading the header fails on a malformed response
                        JSONObject header = root.getJSONObject("header");
                        // The values are read and discarded. A missing key throws, and the error is
                        // passed to the callback instead of a result.
                        header.getString("error");
                        header.getString("vs");
                        // The "data" object holds the two group arrays that parseGroups reads.
                        JSONObject body = root.getJSONObject("data");
                        callback.onResult(FunctionMenu.parseGroups(body));
                    } catch (UnsupportedEncodingException e) {
                        Functions.logException();
                        callback.netException(request, e);
                    } catch (Exception e) {
                        Functions.logException();
                        callback.netException(request, e);
                    }
                }

                @Override
                public final void netException(RequestHandle request, Exception e) {
                    // Errors and timeouts are passed to the callback before the dialog is
                    // dismissed.
                    callback.netException(request, e);
                    LoadGroupsTask.this.dialog.dismiss();
                }

                @Override
                public final void handleTimeout(RequestHandle request) {
                    callback.handleTimeout(request);
                    LoadGroupsTask.this.dialog.dismiss();
                }
            });
            // Sending is asynchronous; the listener above receives the outcome later.
            NetworkManager.getInstance().send(lsRequest);
        }
    }
}
