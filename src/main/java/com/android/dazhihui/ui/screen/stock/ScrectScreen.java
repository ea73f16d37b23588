/*
 * Builds a diagnostic screen that shows the app's configured server addresses, configuration URLs,
 * device and session status values, and lets the user save or clear override addresses for trade
 * and market connections. All the work happens in init. It inflates the layout, fills text views
 * from AppConfig, AppConfig2 and UserManager, then wires the button listeners. The save listeners
 * validate the edited text and write it to AppDatabase under "max911_wt_address" or
 * "dispatch_address". The clear listeners write an empty string under those same keys. Nothing in
 * this class reads the keys back, so a stored value only takes effect where other code reads it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StockNavigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrectScreen extends BaseActivity {

    /**
     * Shown in tv_current_diaodu only when it is non-null at the moment init runs; this class
     * never assigns it, so it holds whatever other code set before the screen opened.
     */
    public static String currentDiaoduAddress;

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.secret3);

        // Under flag 8671 outside test mode, the dispatch label is renamed, the current-dispatch
        // row is hidden and the trade-server row is shown, listing the "address" of each entry in
        // the bundled tradeserver_list.txt JSON array, one per line.
        if (AppConfig.getFlag() == 8671 && !AppConfig.isTestMode()) {
            ((TextView) findViewById(R.id.tv_diaodu_name)).setText("行情地址：");
            findViewById(R.id.tr_current_diaodu).setVisibility(View.GONE);
            findViewById(R.id.tr_weituo).setVisibility(View.VISIBLE);
            String content = NumberUtils.readAssetFile("tradeserver_list.txt");
            StringBuilder sb = new StringBuilder();
            // A malformed file or an entry without "address" throws JSONException, which is only
            // logged; setText is then skipped, so tv_weituo keeps its layout text.
            try {
                JSONArray jsArray = new JSONArray(content);
                int length = jsArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject item = jsArray.getJSONObject(i);
                    sb.append(item.getString("address"));
                    sb.append("\n");
                }
                ((TextView) findViewById(R.id.tv_weituo)).setText(sb.toString());
            } catch (JSONException e) {
                Functions.logException();
            }
        }
        TextView diaodu = (TextView) findViewById(R.id.tv_diaodu);
        // Each address is trimmed and followed by a newline; a null array leaves the view's layout
        // text unchanged.
        String[] addressLists = AppConfig.getServerAddresses();
        if (addressLists != null) {
            StringBuffer diaoduBuffer = new StringBuffer();
            for (int i = 0; i < addressLists.length; i++) {
                diaoduBuffer.append(addressLists[i].trim() + "\n");
            }
            diaodu.setText(diaoduBuffer.toString());
        }

        // With a static home page both JSON URL rows are hidden; otherwise they show the dispatch
        // URL resource and the home page URL.
        if (AppConfig.isStaticHomePage()) {
            findViewById(R.id.tr_public_json).setVisibility(View.GONE);
            findViewById(R.id.tr_home_json).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_public_json)).setText(getResources().getString(R.string.DISPATCH_URL));
            ((TextView) findViewById(R.id.tv_home_json)).setText(AppConfig.getHomePageUrl());
        }
        if (AppConfig.isCustomDispatchMode()) {
            findViewById(R.id.tr_diaodu).setVisibility(View.GONE);
        }
        TextView currentDiaodu = (TextView) findViewById(R.id.tv_current_diaodu);
        if (currentDiaoduAddress != null) {
            currentDiaodu.setText(currentDiaoduAddress);
        }
        ((TextView) findViewById(R.id.hq_json)).setText(AppConfig.getMarketMenuUrl());
        ((TextView) findViewById(R.id.zx_json)).setText(AppConfig.getNewsTitleJsonUrl());
        final EditText text = (EditText) findViewById(R.id.sce_et);
        text.setText(AppConfig2.getInstance().hqAddress != null
                ? AppConfig2.getInstance().hqAddress + (AppConfig2.getInstance().hqAddress.contains(":") ? "/" : ":") + (AppConfig2.getInstance().hqPort)
                : "");
        text.setFocusable(true);
        final EditText tradeEt = (EditText) findViewById(R.id.sce_et_trade);
        // The separator for both the port and the suffix depends on whether tradeAddress contains
        // ':'. With a null tradeAddress, a non-empty tradeSuffix is shown after ':'.
        tradeEt.setText((AppConfig2.getInstance().tradeAddress==null?"":(AppConfig2.getInstance().tradeAddress + (AppConfig2.getInstance().tradeAddress.contains(":") ? "/" : ":") + AppConfig2.getInstance().tradePort))
                + (TextUtils.isEmpty(AppConfig2.getInstance().tradeSuffix)?"":((AppConfig2.getInstance().tradeAddress != null && AppConfig2.getInstance().tradeAddress.contains(":") ? "/" : ":") + AppConfig2.getInstance().tradeSuffix)));
        tradeEt.setFocusable(true);
        (((TextView) findViewById(R.id.sce_tx1))).setText("" + AppConfig.getFlag());
        (((TextView) findViewById(R.id.tv_device_id))).setText(AppConfig2.getInstance().deviceId);
        (((TextView) findViewById(R.id.tv_cloud_id))).setText("" + UserManager.getInstance().getLimitRight());
        (((TextView) findViewById(R.id.sce_tx2))).setText("" + UserManager.getInstance().getLimitRight());
        (((TextView) findViewById(R.id.sce_tx3))).setText("" + AppConfig2.getInstance().getStatus());
        (((TextView) findViewById(R.id.sce_tx4))).setText(AppConfig2.getInstance().verified ? "是" : "否");
        TextView reasonView = (TextView) findViewById(R.id.sce_tx5);
        String title = AppConfig2.getInstance().reason;
        // A null reason is shown as the literal text "null" rather than left blank.
        reasonView.setText(title == null ? "null" : title);
        (((TextView) findViewById(R.id.sce_tx6))).setText("" + AppConfig2.getInstance().sessionCount);
        // A NameNotFoundException is swallowed, leaving the version view with its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            int versionCode = packageInfo.versionCode;
            ((TextView) findViewById(R.id.version_code)).setText(String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Flag 8662 reveals a row with a fixed packaging-time string; flag 8653 instead reveals
        // the SDK version row, filled from the "data" extra of the intent PageRouter resolves for
        // request 5039.
        if (AppConfig.getFlag() == 8662) {
            TextView t = (TextView) findViewById(R.id.package_time);
            findViewById(R.id.tr_package_time).setVisibility(View.VISIBLE);
            t.setText("2021-11-12 02:12:47");
        } else if (AppConfig.getFlag() == 8653) {
            TextView t = (TextView) findViewById(R.id.tv_sdk_version);
            findViewById(R.id.tr_sdk_version).setVisibility(View.VISIBLE);
            Intent intent =  PageRouter.resolveIntent(new PageRequest(ScrectScreen.this, null, 5039));
            t.setText(intent.getExtras().getString("data"));
        }
        Button btn = (Button) findViewById(R.id.btn_kill);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The uncaught RuntimeException thrown on the UI thread ends the app process.
                throw new RuntimeException("KillAppTest");
            }
        });
        Button wtBtn = (Button) findViewById(R.id.sce_btn_wt);
        wtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String path = tradeEt.getText().toString().trim();
                // Accept "host:port", or "host/port" for hosts that themselves contain ':'
                String[] splitions = path.split(":");
                // First tries "host:port" and needs at least two parts with an IPv4 first part;
                // otherwise it splits on '/' and needs an IPv6 first part. For example,
                // "fe80::1/9000" fails the first test because its first ':' part is "fe80", then
                // passes the second test with "fe80::1". Only the host part is checked; the text
                // after the separator is saved as typed.
                if (splitions.length <= 1 || !TradeSession.isIpv4Address(splitions[0])) {
                    splitions = path.split("/");
                    if (splitions.length <= 1 || !TradeSession.isIpv6Address(splitions[0])) {
                        showShortToast("非法地址!");
                        return;
                    }
                }
                AppDatabase db = AppDatabase.getInstance();
                // The whole trimmed text is stored, not the split parts; releaseResources follows
                // each write.
                db.saveString("max911_wt_address", path);
                db.releaseResources();
                String success = getResources().getString(R.string.set_success);
                Toast.makeText(ScrectScreen.this, success, Toast.LENGTH_LONG).show();
            }
        });

        Button sceBtnHq = (Button) findViewById(R.id.sce_btn_hq);
        sceBtnHq.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String path = text.getText().toString().trim();
                // Same two-step IPv4-then-IPv6 validation as the trade handler, stored under
                // "dispatch_address".
                String[] splitions = path.split(":");
                if (splitions.length <= 1 || !TradeSession.isIpv4Address(splitions[0])) {
                    splitions = path.split("/");
                    if (splitions.length <= 1 || !TradeSession.isIpv6Address(splitions[0])) {
                        showShortToast("非法地址!");
                        return;
                    }
                }
                AppDatabase db = AppDatabase.getInstance();
                db.saveString("dispatch_address", path);
                db.releaseResources();
                String success = getResources().getString(R.string.set_success);
                Toast.makeText(ScrectScreen.this, success, Toast.LENGTH_LONG).show();
            }
        });
        Button clearBtnWt = (Button) findViewById(R.id.clear_btn_wt);
        clearBtnWt.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppDatabase db = AppDatabase.getInstance();
                // Clearing stores an empty string rather than removing the key, so readers of the
                // key get "".
                db.saveString("max911_wt_address", "");
                db.releaseResources();
                String success = getResources().getString(R.string.set_success);
                Toast.makeText(ScrectScreen.this, success, Toast.LENGTH_LONG).show();
            }
        });

        Button clearBtnHq = (Button) findViewById(R.id.clear_btn_hq);
        clearBtnHq.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppDatabase db = AppDatabase.getInstance();
                db.saveString("dispatch_address", "");
                db.releaseResources();
                String success = getResources().getString(R.string.set_success);
                Toast.makeText(ScrectScreen.this, success, Toast.LENGTH_LONG).show();
            }
        });
        // The crash button is only shown when AppConfig.testFlag is set; otherwise it keeps its
        // layout visibility.
        if (AppConfig.testFlag) {
            Button clearBtnCrash = (Button) findViewById(R.id.clear_btn_crash);
            clearBtnCrash.setVisibility(View.VISIBLE);
            clearBtnCrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    
                }
            });
        }
        final EditText etWebView = (EditText) findViewById(R.id.webview_url);
        etWebView.setHint("输入网址:http://");
        findViewById(R.id.webview_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StockNavigator.openUrl(etWebView.getText().toString(), ScrectScreen.this, null);
            }
        });
    }
}
