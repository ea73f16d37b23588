/*
 * Collects a mobile number and agreement consent before moving on to a verification screen. The
 * text watcher enables the send button only for an 11-character entry. onClick checks the
 * connection, the length and the checkbox before starting MobileVerifyJz for a result, passing the
 * caller's extras plus the number. onActivityResult closes this screen when that child returns
 * result code 1, and the two agreement links read their content from cached JSON kept under the
 * TIP_JSON preference.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeTextNew;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.Functions;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileLoginJz extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;

    private ImageView closeImage,
            protocolCheckImage;
    private TextView userAgreeText,
            privacyPolicyText;

    Button sendButton;
    /**
     * Flipped only by tapping protocolCheckImage, whose drawable is swapped to match. It starts
     * false, so sending is refused until the user ticks it.
     */
    private boolean protocolChecked = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.mobile_login_jz);

        phoneInput = (EditText) findViewById(R.id.edit_phone);
        sendButton = (Button) findViewById(R.id.btn_send);
        closeImage = (ImageView) findViewById(R.id.img_close);
        protocolCheckImage = (ImageView) findViewById(R.id.img_protocol_check);
        userAgreeText = (TextView) findViewById(R.id.tv_user_agree);
        privacyPolicyText = (TextView) findViewById(R.id.tv_private_policy);

        phoneInput.addTextChangedListener(new TextWatcher() {

            public final void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {
            }

            // Counts characters, not digits: 10 or 12 characters disable the button, and exactly
            // 11 of any kind enable it.
            public final void afterTextChanged(Editable editable) {
                if (editable.length() == 11) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        closeImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        protocolCheckImage.setOnClickListener(this);
        userAgreeText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);

    }

    protected void onActivityResult(final int requestCode, final int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode rather than requestCode, so any child that returns 1 closes this
        // screen; every other code, including backing out, leaves it open.
        switch (resultCode) {

            case 1:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.img_close) {
            finish();
        } else if (id == R.id.btn_send) {
            // Online is judged only by AppConfig2 holding a non-null connection; otherwise the
            // toast at the end of this branch is shown and nothing else happens.
            boolean hasNet = AppConfig2.getInstance().connection != null;
            if (hasNet == true) {

                // Checks run in a fixed order (empty, then not 11 characters, then the checkbox),
                // and each one shows its own message and returns before any navigation.
                if (phoneInput.getText().toString().length() == 0) {
                    Toast.makeText(this, "　　手机号码必须填写。", Toast.LENGTH_LONG).show();
                    return;
                } else if (phoneInput.getText().toString().length() != 11) {
                    Toast.makeText(this, "　　手机号码须为 11 位。", Toast.LENGTH_LONG).show();
                    return;
                }
                else if (!protocolChecked) {
                    showShortToast("请阅读并勾选下方用户协议和隐私政策。");
                    return;
                }

                String phoneNum = phoneInput.getText().toString();

                Intent intentToNext = new Intent();
                // Extras the caller passed to this screen are forwarded to MobileVerifyJz along
                // with "phone"; a caller without extras gets a fresh bundle.
                Bundle bundle = getIntent().getExtras();
                if (bundle == null)
                    bundle = new Bundle();
                bundle.putString("phone", phoneNum);
                intentToNext.setClass(this, MobileVerifyJz.class);
                intentToNext.putExtras(bundle);
                startActivityForResult(intentToNext, 0);
            } else {
                Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
                return;
            }

        } else if (id == R.id.img_protocol_check) {
            // Keeps the flag and the checkbox image in step, so tapping twice restores the
            // unchecked state.
            if (protocolChecked) {
                protocolChecked = false;
                protocolCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_uncheck));
            } else {
                protocolChecked = true;
                protocolCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_check));
            }

        } else if (id == R.id.tv_user_agree) {
            showAgreement(false);

        } else if (id == R.id.tv_private_policy) {
            showAgreement(true);
        }
    }

    /**
     * The privacy-policy text passes true and matches the entry flagged yszc; the user-agreement
     * text passes false and matches yhxy.
     */
    private void showAgreement(boolean tag) {
        // Expects a JSON array whose first element holds data.kjxy. A missing preference, an empty
        // array or a missing key throws and lands in the catch, so the tap opens nothing.
        String jsonStr = PreferenceStore.getInstance(this).getString("TIP_JSON");
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            JSONObject tipObj = jsonArray.getJSONObject(0);
            JSONObject dataObj = tipObj.getJSONObject("data");
            JSONArray kjxyArr = dataObj.getJSONArray("kjxy");

            for (int i = 0; i < kjxyArr.length(); i++) {
                JSONObject obj = kjxyArr.getJSONObject(i);
                String flag = obj.optString("flag");
                String value = obj.optString("value");
                String info = obj.optString("info");
                // rb picks the viewer. 0, which is also used when rb is absent, shows info in
                // TradeTextNew titled with value. 1 passes value and info to BrowserActivity as
                // names and nexturl. Any other rb returns without opening anything.
                String rb = obj.optString("rb", "0");
                if (tag && flag.equals("yszc")) {
                    if (rb.equals("0")) {
                        Intent intent = new Intent(this, TradeTextNew.class);
                        intent.putExtra("title", value);
                        intent.putExtra("str", info);
                        startActivity(intent);
                        return;
                    }
                    if (rb.equals("1")) {
                        Intent intent = new Intent(this, BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("names", value);
                        bundle.putString("nexturl", info);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return;
                    }
                    // The first entry whose flag matches ends the loop even when it opens nothing,
                    // so later entries with the same flag are never read.
                    return;

                } else if (!tag && flag.equals("yhxy")) {
                    if (rb.equals("0")) {
                        Intent intent = new Intent(this, TradeTextNew.class);
                        intent.putExtra("title", value);
                        intent.putExtra("str", info);
                        startActivity(intent);
                        return;
                    }
                    if (rb.equals("1")) {
                        Intent intent = new Intent(this, BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("names", value);
                        bundle.putString("nexturl", info);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return;
                    }
                    return;
                }
            }
        } catch (Exception e) {
            Functions.handleException();
        }
    }
}
