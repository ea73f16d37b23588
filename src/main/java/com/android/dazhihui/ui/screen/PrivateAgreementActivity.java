/*
 * Shows the privacy and user-agreement consent dialog at startup, built from agreement JSON stored
 * under the "TIP_JSON" preference key, and moves on to the main screen once the user answers.
 * onCreate picks one of three paths. After an app update it only shows a notice whose button
 * passes the stored JSON to showAgreement. Otherwise it copies the bundled TIP_JSON.txt asset into
 * preferences and then either calls showAgreement (the standard flow) or builds a simpler dialog
 * from Gson-parsed TipJson objects. showAgreement flattens the "kjxy" entries into lists, and
 * showDialog turns those into dialog items, buttons and texts chosen by AppConfig.getFlag(). Every
 * handler that continues into the app first writes YSXY_VERSION to AppDatabase and then calls
 * launchMainActivity.
 */
package com.android.dazhihui.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateAgreementActivity extends Activity {

    /**
     * Set as the non-standard dialog is built, so that path creates its dialog at most once for
     * this activity instance.
     */
    private boolean dialogShown;

    private TipJson.Content privacyPolicy; // 隐私政策
    private TipJson.Content userAgreement; // 用户协议
    private TipJson.Content disclaimer; // 免责声明

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_agreement_layout);
        Bundle bundle = getIntent().getExtras();
        boolean isVersionUpdate = false;
        if (bundle != null) {
            // Defaults to false when the extra is absent, so a plain launch takes the
            // asset-reading path below.
            isVersionUpdate = bundle.getBoolean("isVersionUpdate", false);
        }
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
        // Declared final because the update-notice listener captures it and hands it to
        // showAgreement when the user confirms.
        final String tipJson = preferenceStore.getString("TIP_JSON");

        if (isVersionUpdate) { // APP更新时只弹框提示
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle("温馨提示");
            dialog.content = "隐私政策内容有更新，请重新阅读并接受协议！";
            dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    showAgreement(tipJson);
                }
            });
            dialog.setCancelable(false);
            dialog.showIfAttached(this);
            // Returning here skips the asset read, so on an update the stored TIP_JSON is not
            // overwritten before the user reads it.
            return;
        }

        try { // 获取隐私政策协议
            String json = NumberUtils.readStream(getAssets().open("TIP_JSON.txt"));
            // 先将安装包中的隐私政策更新到本地
            preferenceStore.putString("TIP_JSON", json);

            if (AppConfig.isSupportStandardProtocolShow()) { // ****标准流程****
                showAgreement(json);
            } else { // 非标准流程隐私协议弹框
                List<TipJson> mTipJsonArray = new Gson().fromJson(json, new TypeToken<List<TipJson>>() {
                }.getType());
                if (mTipJsonArray != null && mTipJsonArray.size() > 0) {
                    // Only the first element of each list is used; a list that is present but
                    // empty would make get(0) throw.
                    if (mTipJsonArray.get(0).getData().getYshy1() != null) {
                        userAgreement = mTipJsonArray.get(0).getData().getYshy1().get(0);
                    }
                    if (mTipJsonArray.get(0).getData().getMzsm1() != null) {
                        disclaimer = mTipJsonArray.get(0).getData().getMzsm1().get(0);
                    }
                    if (mTipJsonArray.get(0).getData().getYsfwxy() != null) {
                        privacyPolicy = mTipJsonArray.get(0).getData().getYsfwxy().get(0);
                    }
                }
                if (!dialogShown) {
                    dialogShown = true;
                    AgreementDialog agreementDialog = new AgreementDialog();
                    // When the flag equals 8636 and a privacy-policy entry exists, the dialog
                    // shows that single title and text instead of item rows.
                    if (AppConfig.getFlag() == 8636 && privacyPolicy != null) {
                        agreementDialog.setTitle(privacyPolicy.getFlag_id());
                        agreementDialog.content = privacyPolicy.getInfo();
                    } else {
                        ArrayList<String> contents = new ArrayList<>();
                        ArrayList<String> infos = new ArrayList<>();
                        addContent(contents, infos, userAgreement);
                        addContent(contents, infos, disclaimer);
                        String[] contentsStrings = contents.toArray(new String[contents.size()]);
                        String[] infosStrings = infos.toArray(new String[infos.size()]);
                        // A new boolean array is all false, so every item starts unchecked.
                        boolean[] agreeFlags = new boolean[contentsStrings.length];
                        agreementDialog.setItems(this, contentsStrings, infosStrings, agreeFlags);
                    }
                    agreementDialog.setCancelable(false);
                    // The items cannot be toggled on this path.
                    agreementDialog.allowToggle = false;
                    agreementDialog.setCancelButton("拒绝", new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            DzhApplication.getInstance().exitApp();
                            finish();
                        }
                    });
                    agreementDialog.setConfirmButton("同意", new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            AppDatabase database = AppDatabase.getInstance();
                            // This path always records version "0.00", whatever the JSON holds.
                            database.saveString("YSXY_VERSION", "0.00");
                            database.releaseResources();
                            launchMainActivity();
                        }
                    });
                    agreementDialog.showIfAttached(this);
                }
            }
        } catch (IOException e) {
            Functions.logException();
        }
    }

    /**
     * Skips a null entry and any entry whose title or info is empty. For example, a disclaimer
     * with an empty info adds nothing, leaving only the user-agreement row.
     */
    private static void addContent(ArrayList<String> contents, ArrayList<String> infos, TipJson.Content tipContent) {
        if (tipContent != null) {
            // Titles and infos are appended together, and only when both are present, so the two
            // arrays stay the same length and their pairs stay aligned.
            if (!TextUtils.isEmpty(tipContent.getFlag_id()) && !TextUtils.isEmpty(tipContent.getInfo())) {
                contents.add(tipContent.getFlag_id());
                infos.add(tipContent.getInfo());
            }
        }
    }

    /**
     * 跳转到主界面
     */
    final void launchMainActivity() {
        // When this preference is false, TradeSession may take over: if handlesAgreement returns
        // true, the activity finishes without starting the main screen. Otherwise the app's
        // after-agreement initialisation runs before navigation.
        boolean autoLogin = PreferenceStore.getInstance(this).getBoolean("KEY_SHAREDPREFERENCES_DTQXSM", false);
        if (!autoLogin) {
            if (TradeSession.handlesAgreement(this)) {
                finish();
                return;
            }
            DzhApplication.getInstance().initAfterAgreement();
        }

        Bundle bundle = new Bundle();
        PageRouter.resolveIntent(new PageRequest(null, bundle, 0, 5029));
        // Reuses the intent that started this activity, so its extras travel on, and stamps it
        // with MAIN/LAUNCHER before PageRouter resolves the actual target.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(PageRouter.resolveIntent(new PageRequest(this, intent, 1)));
        // Finishing removes the agreement screen from the back stack once the next screen is
        // started.
        finish();
    }

    /**
     * 展示隐私协议
     *
     * @param json TIP_JSON 内容
     */
    final void showAgreement(String json) {
        // These hold the "tysm" entry's fields. If no entry has flag "tysm", they stay empty and
        // showDialog builds a dialog with an empty title.
        String tysm = "";// 通用声明
        String flag = "";
        String info = "";
        List<String> valueList = new ArrayList<>();
        List<String> infoList = new ArrayList<>();
        List<String> flagList = new ArrayList<>();
        String lb = "";// 类别，0表示无radiobutton，1表示有，默认为1
        String config = "";// 版本号
        Map<String, String> rbMap = new HashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONObject jsonObjData = jsonObject.getJSONObject("data");
            JSONArray jsonArrayKjxy = jsonObjData.getJSONArray("kjxy");

            for (int i = 0; i < jsonArrayKjxy.length(); i++) {
                JSONObject jsonObjKjxy = jsonArrayKjxy.getJSONObject(i);
                String value = jsonObjKjxy.optString("value");
                String info1 = jsonObjKjxy.optString("flag");
                String info2 = jsonObjKjxy.optString("info");
                String rb = jsonObjKjxy.optString("rb");
                // Every entry, including "tysm" and "tysm1", is recorded by flag. A later entry
                // with the same flag overwrites the earlier one. An entry with no "rb" key stores
                // "" because optString returns "" for missing keys.
                rbMap.put(info1, rb);
                if (info1.equals("tysm")) {
                    tysm = value;
                    flag = info1;
                    info = info2;
                    lb = jsonObjKjxy.optString("lb");
                    config = jsonObjKjxy.optString("config");
                } else if (!info1.equals("tysm1")) {
                    valueList.add(value);
                    flagList.add(info1);
                    int length = value.length();
                    infoList.add(info2);
                }
            }
        } catch (Exception e) {
            // On a parse error the lists keep whatever entries were read before the failure, and
            // the dialog is still shown below.
            Functions.logException();
        }
        // An empty or missing config is passed on as version "0.00".
        showDialog(tysm, info, flag, valueList, infoList, flagList, lb, rbMap, TextUtils.isEmpty(config) ? "0.00" : config);
    }

    private void showDialog(String tysm, String info, String flag, List<String> valueList,
                            List<String> infoList, List<String> flagList, String lb,
                            Map<String, String> rbMap, final String version) {
        AgreementDialog agreementDialog = new AgreementDialog();
        agreementDialog.useWebDialog = false;
        agreementDialog.useInlineDialog = false;
        agreementDialog.setCancelable(false);
        LinearLayout layout;
        // rb 为 "1" 时以网页形式展示
        if (rbMap.get(flag) != null && rbMap.get(flag).equals("1")) {
            layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
            MyWebVeiw agreementWebView = (MyWebVeiw) layout.findViewById(R.id.webview);
            // When the flag equals 8635, the web view decodes pages as GBK by default.
            if (8635 == AppConfig.getFlag()) {
                agreementWebView.getSettings().setDefaultTextEncodingName("GBK");
            }
            agreementWebView.loadUrl(info);
            agreementDialog.customView = layout;
            agreementDialog.allowToggle = false;
            agreementDialog.showCheckBox = false;
        } else {
            agreementDialog.setTitle(tysm);
            if (valueList.size() > 0) {
                agreementDialog.tipText = info;
                String[] contents = valueList.toArray(new String[valueList.size()]);
                String[] infos = infoList.toArray(new String[infoList.size()]);
                // Each item's flag is looked up in rbMap by the same index. rb "0" or an absent
                // key gives false; any other value gives true, including "" from an entry without
                // "rb". For example, rb values "1", "0" and "" give true, false and true.
                boolean[] agreeFlags = new boolean[contents.length];
                for (int i = 0; i < agreeFlags.length; i++) {
                    String rb = rbMap.get(flagList.get(i));
                    if (rb != null && !rb.equals("0")) {
                        agreeFlags[i] = true;
                    } else {
                        agreeFlags[i] = false;
                    }
                }

                if (AppConfig.getFlag() == 8606) {
                    agreementDialog.setItems(this, contents, infos, agreeFlags, true);
                } else {
                    agreementDialog.setItems(this, contents, infos, agreeFlags);
                }

                // lb comes from the "tysm" entry. "0" hides checkboxes and locks them, "10" shows
                // them locked, and anything else, including "" or "1", shows toggleable
                // checkboxes.
                if (lb.equals("0")) {
                    agreementDialog.allowToggle = false;
                    agreementDialog.showCheckBox = false;
                } else if (lb.equals("10")) {
                    agreementDialog.allowToggle = false;
                    agreementDialog.showCheckBox = true;
                } else {
                    agreementDialog.allowToggle = true;
                    agreementDialog.showCheckBox = true;
                }
            } else {
                // With no item entries, the "tysm" info is shown as plain dialog text without
                // checkboxes.
                agreementDialog.content = info;
                agreementDialog.allowToggle = false;
                agreementDialog.showCheckBox = false;
            }
        }

        String cancelText;
        String confirmTest;
        if (AppConfig.getFlag() == 8618) {
            cancelText = "不同意并退出";
            confirmTest = "同意并继续";
        } else if (AppConfig.getFlag() == 8657) {
            cancelText = "我不同意";
            confirmTest = "同意并继续";
            // This overrides the checkbox setting chosen from lb above.
            agreementDialog.showCheckBox = false;
        } else if (AppConfig.getFlag() == 8601) {
            cancelText = "不同意";
            confirmTest = "同意并继续";
            // The titles come from the stored TIP_JSON rather than the json argument; both paths
            // that reach here store or use that same value.
            String agreementTitles = buildAgreementTitles();
            agreementDialog.setHint("我已阅读并同意" + agreementTitles + "中所有条款");
            agreementDialog.confirmMessage = "请勾选\"我已阅读并同意" + agreementTitles + "中所有条款\"";
            agreementDialog.unreadMessage = "经检测您还未阅读相关协议，请点击打开" + agreementTitles + "完成阅读";
        } else {
            cancelText = "不同意";
            confirmTest = "同意";
        }
        agreementDialog.setCancelButton(cancelText, new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // Only when the flag equals 8618 does refusing exit the app. In every other case
                // refusing still records the version and continues to the main screen, with the
                // privacy flag set to false.
                if (AppConfig.getFlag() == 8618) {
                    DzhApplication.getInstance().exitApp();
                    finish();
                } else {
                    AppDatabase database = AppDatabase.getInstance();
                    database.saveString("YSXY_VERSION", version);
                    database.releaseResources();
                    launchMainActivity();
                    // The agreed flag is set after launchMainActivity returns, so anything that
                    // runs synchronously inside that call sees the previous value.
                    AppDatabase.getInstance().setPrivacyAgreed(false);
                }
            }
        });
        agreementDialog.setConfirmButton(confirmTest, new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                AppDatabase database = AppDatabase.getInstance();
                database.saveString("YSXY_VERSION", version);
                database.releaseResources();
                launchMainActivity();
                AppDatabase.getInstance().setPrivacyAgreed(true);
            }
        });
        if (AppConfig.getFlag() == 8661) {
            agreementDialog.cancelTextColor = getResources().getColor(R.color.dialog_gray);
            agreementDialog.confirmTextColor = getResources().getColor(R.color.orangered);
        }
        agreementDialog.showIfAttached(this);
    }

    /**
     * 组装后的协议标题
     */
    private String buildAgreementTitles() {
        // Walks the "kjxy" entries and joins their titles in 《》 brackets. For example, entries
        // tysm "X" (rb 0), "A" and "B" give "《A》《B》". If "tysm" has rb 1, "《X》" is returned as
        // soon as that entry is reached, and entries after it are ignored. With only "tysm" and
        // "tysm1" entries, the result is "《X》".
        String json = PreferenceStore.getInstance(this).getString("TIP_JSON");
        String tysmTitle = "";
        String title = "";
        try {
            JSONObject jsonObjectArray0 = new JSONArray(json).getJSONObject(0);
            JSONArray kjxyArray = jsonObjectArray0.getJSONObject("data").getJSONArray("kjxy");

            for (int i = 0; i < kjxyArray.length(); i++) {
                AgreementItem item = new AgreementItem();
                JSONObject jsonObject = kjxyArray.getJSONObject(i);
                item.content = jsonObject.optString("value");
                item.flag = jsonObject.optString("flag");
                item.info = jsonObject.optString("info");
                // optInt defaults to 0 when rb is absent, so the early return happens only for an
                // rb of 1.
                item.rb = jsonObject.optInt("rb", 0);
                item.lb = jsonObject.optInt("lb");
                item.config = jsonObject.optString("config");

                if (item.flag.equals("tysm")) {
                    tysmTitle = "\u300A" + item.content + "\u300B";
                    if (item.rb == 1) {
                        return tysmTitle;
                    }
                } else if (!item.flag.equals("tysm1")) { // 拼接title
                    // 《A》《B》《C》
                    title += "\u300A" + item.content + "\u300B";
                }
            }
            if (TextUtils.isEmpty(title)) title = tysmTitle;
            return title;
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // Reached only after a JSON error; it returns the titles built before the failure, which
        // may be "".
        return title;
    }

    /**
     * 各条款的标题、url等
     */
    final class AgreementItem {
        /**
         * Filled per entry by buildAgreementTitles, which reads only content, flag and rb back.
         */
        String content;
        String flag;
        String info;
        int rb;
        int lb;
        String config;

        AgreementItem() {
        }
    }
}
