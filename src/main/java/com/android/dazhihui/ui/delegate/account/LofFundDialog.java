/*
 * Shows a confirmation dialog that lists a fund's documents as links, and lets the user confirm
 * only after opening every link and ticking a check box. The entries come from the cached
 * SANBAN_CYB JSON, preferring an array keyed by the app flag over a common one, with one built-in
 * entry as fallback. They are cached in data, and protocolRead tracks by index which links were
 * opened. Tapping a link opens it as a PDF screen or a web dialog and marks it read, onClick ticks
 * the box only once all are read, and the dialog's confirm reaches the caller's listener only when
 * ticked. getUrl builds the details link for a fund code from the common array.
 */
package com.android.dazhihui.ui.delegate.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.LOFFundDetails;
import com.android.dazhihui.ui.screen.stock.PDFActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LofFundDialog implements View.OnClickListener {

    Activity activity;

    BaseDialog confirmDialog;

    private TextView clientInfoView;

    private TextView confirmView;

    private LinearLayout protocolLayout;

    private ImageView checkView;

    /**
     * Whether the check box is ticked; show resets it and only onClick flips it.
     */
    private boolean agreed;

    /**
     * Entry named in the confirm text; chosen on the first show and kept for later calls.
     */
    private LOFFundDetails confirmDetails;


    /**
     * Loaded once and reused by every later show; protocolRead holds one flag per entry at the
     * same index.
     */
    private LOFFundDetails[] data;

    boolean[] protocolRead;


    public LofFundDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Kept for the link click listener, which builds each URL with it.
     */
    String fundCode;

    public final void show(String customerNo, String fundCode, final DialogListener listener) {
        this.fundCode = fundCode;
        // A fresh view is inflated on each call, so links added by an earlier call do not carry
        // over.
        View customView = LayoutInflater.from(activity).inflate(R.layout.lof_fund_details_layout, null);
        clientInfoView = customView.findViewById(R.id.tvClientInfo);
        confirmView = customView.findViewById(R.id.tvConfirm);
        protocolLayout = customView.findViewById(R.id.llProtocol);
        checkView = customView.findViewById(R.id.ivCheck);
        checkView.setOnClickListener(this);

        confirmDialog = new BaseDialog();
        confirmDialog.setTitle("基金产品资料概要确认");
        confirmDialog.customView = customView;
        confirmDialog.setCancelButton("取消", new DialogListener() {

            @Override
            public void onListener() {
                confirmDialog.dismiss();
            }
        });

        clientInfoView.setText(String.format(activity.getResources().getString(R.string.lof_client_details),
                TradeConstants.clientName, TradeConstants.value1, customerNo, fundCode));
        checkView.setImageDrawable(activity.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));

        if (data == null || data.length == 0) {
            data = loadDetails();
            protocolRead = new boolean[data.length];
        } else {
            // Later calls keep the loaded entries but clear the read flags, so every link must be
            // opened again.
            Arrays.fill(protocolRead, false);
        }

        // The confirm text names the entry flagged "jjxq"
        if (confirmDetails == null) {
            if (data == null) {
                data = loadDetails();
            }
            // If no entry carries flag "jjxq", the first listed entry is named instead.
            for (LOFFundDetails details : data) {
                if ("jjxq".equals(details.getFlagId())) {
                    confirmDetails = details;
                    break;
                }
            }
            // loadDetails never returns an empty array, so data[0] exists.
            if (confirmDetails == null) {
                confirmDetails = data[0];
            }
        }
        confirmView.setText(String.format(activity.getResources().getString(R.string.lof_details_confirm),
                confirmDetails.getTitle()));
        for (int index = 0; index < data.length; index++) {
            final LOFFundDetails details = data[index];
            TextView textView = new TextView(activity);
            textView.setText(details.getTitle());
            textView.setTextColor(activity.getResources().getColor(R.color.approriateness_blue));
            // Each link carries its entry as the plain tag and its index under the llProtocol id;
            // the click listener reads both back to build the URL and mark protocolRead.
            textView.setTag(details);
            textView.setTag(R.id.llProtocol, index);
            textView.setOnClickListener(protocolClickListener);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 5, 0, 0);
            protocolLayout.addView(textView, layoutParams);
        }

        // Confirm reaches the listener only when ticked; otherwise the dialog gets keepOpenOnce
        // and a warning instead of being dismissed.
        agreed = false;
        confirmDialog.setConfirmButton("确认", new DialogListener() {
            @Override
            public void onListener() {
                if (agreed) {
                    if (listener != null) {
                        listener.onListener();
                    }
                    confirmDialog.dismiss();
                } else {
                    confirmDialog.keepOpenOnce();
                    Dialogs.showWarning("请先阅读协议并打钩。", activity);
                }
            }
        });
        confirmDialog.showIfAttached(activity);
    }

    private View.OnClickListener protocolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final LOFFundDetails details = (LOFFundDetails) v.getTag();
            final TextView textView = (TextView) v;
            final int index = (Integer) v.getTag(R.id.llProtocol);
            String url = buildUrl(details, fundCode);
            String title = details.getTitle();
            // Only links containing the fund-notice PDF path, and only when AppConfig.getFlag()
            // returns 8662, open in PDFActivity, and such a link counts as read as soon as the
            // screen starts. Every other link opens in a full-screen web dialog that cannot be
            // cancelled and counts as read only once its confirm button is tapped.
            if (url.contains("wencai.ths8.com/fundNotice/pdf") && AppConfig.getFlag() == 8662) {
                Intent intent = new Intent();
                intent.putExtra("PDF_URL", url);
                intent.setClass(activity, PDFActivity.class);
                activity.startActivity(intent);
                protocolRead[index] = true;
                // Read links turn gray.
                textView.setTextColor(activity.getResources().getColor(R.color.white_gray));
            } else {
                final MyWebVeiw webVeiw = new MyWebVeiw(activity);
                webVeiw.loadUrl(url);
                final BaseDialog dialog = new BaseDialog();
                dialog.setTitle(title);
                dialog.customFrameView = webVeiw;
                dialog.setCancelable(false);
                dialog.fullScreen = true;
                dialog.setConfirmButton("确认", new DialogListener() {
                    @Override
                    public void onListener() {
                        dialog.dismiss();
                        protocolRead[index] = true;
                        textView.setTextColor(activity.getResources().getColor(R.color.white_gray));
                    }
                });
                dialog.showIfAttached(activity);
            }
        }
    };

    // Entries marked with iscode "1" take the fund code appended to their link
    static String buildUrl(LOFFundDetails details, String fundCode) {
        // Info ending in "fundcode=" with code "000001" gives that text followed by
        // "000001&NOBACK=y"; any other iscode, null included, returns info unchanged.
        if ("1".equals(details.getIsCode())) {
            return new StringBuilder(details.getInfo()).append(fundCode).append("&NOBACK=y").toString();
        } else {
            return details.getInfo();
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.ivCheck) {
            // Ticking needs every protocolRead flag set; one unread link shows the warning and
            // returns before agreed flips, while unticking is always allowed.
            if (!agreed) {
                boolean allRead = true;
                for (boolean read : protocolRead) {
                    allRead &= read;
                    if (!read) {
                        break;
                    }
                }
                if (!allRead) {
                    confirmDialog.keepOpenOnce();
                    Dialogs.showWarning("请先阅读协议并确认。", activity);
                    return;
                }
                checkView.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
            }else {
                checkView.setImageDrawable(activity.getResources().
                        getDrawable(R.drawable.approriateness_blue_point_multi_shape));
            }
            agreed = !agreed;
        }
    }


    private LOFFundDetails urlDetails;

    public final String getUrl(String fundCode) {
        // Once an entry is cached, later calls skip the stored JSON and only append the new code.
        if (urlDetails != null) {
            return buildUrl(urlDetails, fundCode);
        }
        String jsonData = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("SANBAN_CYB");
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                // Unlike loadDetails, only the common jjxqdzh array is searched, for the first
                // entry flagged jjxq; no match, an empty cache or a parse error all lead to the
                // built-in entry.
                List<LOFFundDetails> list = parseDetails(new JSONArray(jsonData).getJSONObject(0).getJSONObject("data")
                        .getJSONArray("jjxqdzh"), null);
                if (list.size() > 0) {
                    for (LOFFundDetails details : list) {
                        if ("jjxq".equals(details.getFlagId())) {
                            urlDetails = details;
                            return buildUrl(urlDetails, fundCode);
                        }
                    }
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                urlDetails = defaultDetails()[0];
                return buildUrl(urlDetails, fundCode);
            }
        }
        urlDetails = defaultDetails()[0];
        return buildUrl(urlDetails, fundCode);
    }

    private static LOFFundDetails[] defaultDetails() {
        LOFFundDetails details = new LOFFundDetails();
        // The built-in entry has flag jjxq and iscode "1", so buildUrl appends the fund code to
        // its link.
        details.setFlagId("jjxq");
        details.setTitle("《基金产品详情》");
        details.setIsCode("1");
        details.setInfo("http://fund-detail.example:8411/Fund_web/pages/fund/detail.html?NOBACK=y&fundcode=");
        return new LOFFundDetails[]{details};
    }

    // Reads the entries from the cached SANBAN_CYB config, falling back to the built-in default
    private LOFFundDetails[] loadDetails() {
        // Returns the cached entries without reading the preference again.
        if (data != null && data.length > 0) {
            return data;
        }
        String jsonData = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("SANBAN_CYB");
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject sanban = new JSONArray(jsonData).getJSONObject(0).getJSONObject("data");
                // optJSONArray yields null when the key "jjxq"+flag is absent, so the null check
                // below falls back to "jjxqdzh".
                JSONArray jjxqArray = sanban.optJSONArray("jjxq" + AppConfig.getFlag());
                // getJSONArray throws when jjxqdzh is missing, and the catch then returns the
                // built-in entry even if a flag-specific array exists; for a flag of 12 that
                // array's key is "jjxq12".
                List<LOFFundDetails> commonDetails = parseDetails(sanban.getJSONArray("jjxqdzh"), null);
                if (jjxqArray == null || jjxqArray.length() == 0) {
                    if (commonDetails.size() > 0) {
                        return commonDetails.toArray(new LOFFundDetails[commonDetails.size()]);
                    } else {
                        return defaultDetails();
                    }
                } else {
                    // Preference order: the flag-specific entries, with the first common entry put
                    // in front when they lack a jjxq entry; then the common entries; then the
                    // built-in one.
                    List<LOFFundDetails> flagDetails = parseDetails(jjxqArray, commonDetails);
                    if (flagDetails.size() > 0) {
                        return flagDetails.toArray(new LOFFundDetails[flagDetails.size()]);
                    } else if (commonDetails.size() > 0) {
                        return commonDetails.toArray(new LOFFundDetails[commonDetails.size()]);
                    } else {
                        return defaultDetails();
                    }
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return defaultDetails();
            }
        }
        return defaultDetails();
    }

    private static List<LOFFundDetails> parseDetails(JSONArray jsonArray, List<LOFFundDetails> list) throws JSONException {
        List<LOFFundDetails> details = new ArrayList<>();
        boolean original = false;
        for (int index = 0; index < jsonArray.length(); index++) {
            LOFFundDetails lofFundDetails = new LOFFundDetails();
            JSONObject dateObj = jsonArray.getJSONObject(index);
            // Each object must have flag_id, title, iscode and info; a missing key throws
            // JSONException to the caller, which falls back to the built-in entry.
            String flagId = dateObj.getString("flag_id");
            if ("jjxq".equals(flagId)) {
                original = true;
            }
            lofFundDetails.setFlagId(flagId);
            lofFundDetails.setTitle(dateObj.getString("title"));
            lofFundDetails.setIsCode(dateObj.getString("iscode"));
            lofFundDetails.setInfo(dateObj.getString("info"));
            details.add(lofFundDetails);
        }
        // Without a "jjxq" entry, the first fallback entry goes in front
        if (!original && list != null && list.size() > 0) {
            // The fallback's first entry is prepended whatever its own flag, so it becomes the
            // first entry of the result.
            details.add(0, list.get(0));
        }
        return details;
    }
}
