package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens what the screens point at: a stock's chart screen (one stock, or one of a list that the
 * chart screen then pages through) and links.
 * <p>
 * A link may say how it wants to be opened with the query parameter {@value #PARAM_OPEN_FLAG}:
 * 0 (or none) in a new page of the app's browser, 1 in the system browser, 2 in the web view it
 * was clicked in, 3 as a special link handed to the system by its scheme. {@value #PARAM_SAVE_LAST}
 * =true asks the web view to keep the page it leaves. {@link #parseUrl} takes both out and gives
 * {flag, link without them, saveLast}.
 */
public final class StockNavigator {
    public static final String PARAM_OPEN_FLAG = "openflag";
    public static final String PARAM_SAVE_LAST = "savelastweb";
    /** The stock chart screen (by name: it is built with the quote screens). */
    public static final String STOCK_CHART_SCREEN = "com.android.dazhihui.ui.screen.stock.StockChartScreen";

    public static final String OPEN_IN_APP = "0";
    public static final String OPEN_SYSTEM_BROWSER = "1";
    public static final String OPEN_IN_VIEW = "2";
    public static final String OPEN_SPECIAL = "3";

    /** Set around an open that comes from a push: the page opened counts under jumpId. */
    private static boolean jumpFlag;
    private static int jumpId = -100;

    private StockNavigator() {
    }

    /** Marks the opens that follow (until reset with false, -100) as coming from source id. */
    public static void setJumpFlag(boolean flag, int id) {
        jumpFlag = flag;
        jumpId = id;
    }

    /**
     * Splits a link into {open flag, link without the flag parameters, "true"/"false" keep the
     * page}; defaultFlag (or "0" when empty) when the link names no flag. Null link gives
     * {flag, "", "false"}.
     */
    public static String[] parseUrl(String url, String defaultFlag) {
        String flag = TextUtils.isEmpty(defaultFlag) ? OPEN_IN_APP : defaultFlag;
        String saveLast = "false";
        if (url == null) {
            return new String[]{flag, "", saveLast};
        }
        String link = url.trim();
        int query = link.indexOf('?');
        if (query < 0) {
            return new String[]{flag, link, saveLast};
        }
        int hash = link.indexOf('#', query);
        String fragment = hash >= 0 ? link.substring(hash) : "";
        String params = hash >= 0 ? link.substring(query + 1, hash) : link.substring(query + 1);
        StringBuilder kept = new StringBuilder();
        for (String param : params.split("&")) {
            if (param.length() == 0) {
                continue;
            }
            int eq = param.indexOf('=');
            String key = eq >= 0 ? param.substring(0, eq) : param;
            String value = eq >= 0 ? param.substring(eq + 1) : "";
            if (PARAM_OPEN_FLAG.equalsIgnoreCase(key)) {
                if (value.length() > 0) {
                    flag = value;
                }
            } else if (PARAM_SAVE_LAST.equalsIgnoreCase(key)) {
                saveLast = String.valueOf(Boolean.parseBoolean(value));
            } else {
                if (kept.length() > 0) {
                    kept.append('&');
                }
                kept.append(param);
            }
        }
        String base = link.substring(0, query);
        String clean = kept.length() > 0 ? base + "?" + kept + fragment : base + fragment;
        return new String[]{flag, clean, saveLast};
    }

    /**
     * Opens a link the way it asks for (see the class comment); webView is the view it was
     * clicked in (may be null), referUrl the page it came from.
     */
    public static void openUrl(Context context, WebView webView, String url, String referUrl) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String[] parts = parseUrl(url, OPEN_IN_APP);
        String flag = parts[0];
        String link = parts[1];
        if (OPEN_SYSTEM_BROWSER.equals(flag)) {
            startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (OPEN_SPECIAL.equals(flag)) {
            openSpecialUrl(link, context);
        } else if (OPEN_IN_VIEW.equals(flag) && webView != null) {
            webView.loadUrl(link);
        } else {
            openWebPage(context, link, null);
        }
    }

    /** Opens a link the way it asks for, with title for the browser page. */
    public static void openUrl(String url, Context context, String title) {
        openUrl(context, url, title);
    }

    /** Opens a link the way it asks for, with title for the browser page. */
    public static void openUrl(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String[] parts = parseUrl(url, OPEN_IN_APP);
        if (OPEN_IN_APP.equals(parts[0]) || OPEN_IN_VIEW.equals(parts[0])) {
            openWebPage(context, parts[1], title);
        } else {
            openUrl(context, null, url, null);
        }
    }

    /** Opens link in a page of the app's browser, titled title (the page's own title when empty). */
    public static void openWebPage(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("nexturl", url);
        if (!TextUtils.isEmpty(title)) {
            extras.putString("names", title);
        }
        if (jumpFlag) {
            extras.putInt("BROWSER_COUNT_ID", jumpId);
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtras(extras);
        startIntent(context, intent);
    }

    /** Hands a link of another scheme (tel:, sms:, an app's own) to the system. */
    public static void openSpecialUrl(String url, Context context) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        } catch (RuntimeException e) {
            Log.w("StockNavigator", "no screen for " + url);
        }
    }

    /** Opens the chart screen of stock; extras (may be null) go with it. */
    public static void openStock(Context context, StockVo stock, Bundle extras) {
        if (stock == null) {
            return;
        }
        List<StockVo> stocks = new ArrayList<StockVo>();
        stocks.add(stock);
        openStock(context, stocks, 0, extras);
    }

    /**
     * Opens the chart screen of stocks[index]; the screen pages through stocks ("stock_list",
     * "stock_index"). extras (may be null) go with it.
     */
    public static void openStock(Context context, List<StockVo> stocks, int index, Bundle extras) {
        if (context == null || stocks == null || stocks.isEmpty()) {
            return;
        }
        if (index < 0 || index >= stocks.size()) {
            index = 0;
        }
        Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
        bundle.putParcelable("stock_vo", stocks.get(index));
        bundle.putParcelableArrayList("stock_list", new ArrayList<StockVo>(stocks));
        bundle.putInt("stock_index", index);
        Intent intent = new Intent();
        intent.setClassName(context, STOCK_CHART_SCREEN);
        intent.putExtras(bundle);
        startIntent(context, intent);
    }

    /**
     * Opens an entry of a function grid by its link, titled by its name; false when the entry has
     * no link (the caller then opens the screen of its function id).
     */
    public static boolean openFunction(Context context, int funId, FunctionItemInfo item) {
        if (context == null || item == null || TextUtils.isEmpty(item.getLinkurl())) {
            return false;
        }
        openUrl(context, item.getLinkurl(), item.getFunname());
        return true;
    }

    /**
     * Opens the screen with the id screenId (as PageRouter resolves ids; nothing for an id it has no
     * screen for); extras (may be null) go with it.
     */
    public static void openScreen(Context context, Bundle extras, int screenId) {
        Intent intent = PageRouter.resolveIntent(new PageRequest(context, extras, 0, screenId));
        if (context != null && intent != null && intent.getComponent() != null) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            startIntent(context, intent);
        }
    }

    private static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
