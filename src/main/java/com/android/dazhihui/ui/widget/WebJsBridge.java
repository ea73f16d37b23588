/*
 * Connects JavaScript in a web page to the app: the page calls the @JavascriptInterface methods,
 * which route payment requests, open stock and browser screens, set the status bar, share, and
 * hand out account data. Several of them answer by loading a javascript: URL that calls a result
 * function on the page. These methods arrive off the UI thread, so they post their WebView calls
 * through runOnUiThread. Share text is kept in fields that the popup's click handler reads later.
 * An account request made while logged out is kept in pendingData and replayed by onRefresh after
 * login; sendAccountInfo decrypts the request with a bundled RSA public key, AES-encrypts the
 * account JSON and RSA-encrypts the reply.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.trade.EarmarkedEitor;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.RsaUtil;
import com.android.dazhihui.util.ShareHelper;
import com.android.dazhihui.util.StatusBarUtil;
import com.android.dazhihui.util.StockNavigator;
import com.alvotec.base.Base64Codec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the share popup and as the refresh listener that
 * MallManager calls after login.
 */
public final class WebJsBridge implements View.OnClickListener, MallManager.RefreshListener {

    Activity activity;
    MyWebVeiw webView;
    /**
     * Share text from the last evokeDZHShare call, copied by onClick into the share request; a
     * failed parse leaves the previous values in place.
     */
    String shareUrl = "";
    String shareTitle = "";
    String shareIntroduction = "";
    // request data kept while the user logs in, replayed by onRefresh()
    String pendingData = "";
    // 0: login account info, otherwise stock account data
    int requestType = 0;
    /**
     * The popup and its view are built by the first toggleSharePopup call and reused by every
     * later call.
     */
    View popupView;
    PopupWindow popupWindow = null;

    public WebJsBridge(Activity activity, MyWebVeiw myWebView) {
        this.activity = activity;
        this.webView = myWebView;
    }

    /**
     * Wraps the page's payment info in a bundle under "info" and hands it to PageRouter with
     * request code 5035; nothing is reported back to the page from here.
     */
    @JavascriptInterface
    public final void evokeDZHAlipayPayment(String info) {
        Bundle bundle = new Bundle();
        bundle.putString("info", info);
        PageRouter.dispatch(new PageRequest(5035, null, this.activity, this.webView, bundle));
    }

    /**
     * Same as the method above, but with request code 5036.
     */
    @JavascriptInterface
    public final void evokeDZHWeixinPayment(String info) {
        Bundle bundle = new Bundle();
        bundle.putString("info", info);
        PageRouter.dispatch(new PageRequest(5036, null, this.activity, this.webView, bundle));
    }

    /**
     * An empty or null code opens no stock, yet the page still gets getDZHDownLoadURLResult('1'),
     * so the answer doesn't tell whether a screen opened.
     */
    @JavascriptInterface
    public final void jumpDZHMinuteView(String code) {
        if (!TextUtils.isEmpty(code)) {
            StockVo stockVo = new StockVo("", code, 1, false);
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            StockNavigator.openStock(this.activity, stockVo, bundle);
        }
        // WebView has to be driven from the UI thread, and bridge calls come in on another thread,
        // hence the posted Runnable.
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                WebJsBridge.this.webView.loadUrl(String.format("javascript:getDZHDownLoadURLResult('%s')", new Object[]{"1"}));
            }
        });
    }

    @JavascriptInterface
    public final void closeDZHWebView() {
        // The page is answered first and the activity finished after, both in one Runnable, so
        // loadUrl is issued before finish().
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                WebJsBridge.this.webView.loadUrl(String.format("javascript:closeDZHWebViewResult('%s')", new Object[]{"1"}));
                WebJsBridge.this.activity.finish();
            }
        });
    }

    /**
     * Reads shareUrl, shareTitle and shareIntroduction; optString gives "" for a missing key. Then
     * it toggles the share popup and installs the callback that reports the outcome.
     */
    @JavascriptInterface
    public final void evokeDZHShare(String shareJson) {
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            this.shareUrl = jsonObject.optString("shareUrl");
            this.shareTitle = jsonObject.optString("shareTitle");
            this.shareIntroduction = jsonObject.optString("shareIntroduction");
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                WebJsBridge.this.toggleSharePopup();
            }
        });
        // Assigning the static field replaces any earlier callback, so only the latest share
        // reports back. Result 0 is sent as '1' and 1 as '2'; any other result sends nothing.
        ShareHelper.shareCallback = new ShareHelper.ShareCallback() {
            @Override
            public final void onShareStart() {
            }

            @Override
            public final void onShareResult(int result) {
                if (result == 0) {
                    WebJsBridge.this.webView.loadUrl(String.format("javascript:evokeDZHShareResult('%s')", new Object[]{"1"}));
                } else if (result == 1) {
                    WebJsBridge.this.webView.loadUrl(String.format("javascript:evokeDZHShareResult('%s')", new Object[]{"2"}));
                }
            }
        };
    }

    @JavascriptInterface
    public final void setDZHAppStatusBarBackgroundColor(final String color) {
        // Color.parseColor runs inside the posted Runnable, so its exception is caught there
        // rather than on the bridge thread.
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                try {
                    StatusBarUtil.setStatusBarColor(WebJsBridge.this.activity, Color.parseColor(color));
                } catch (RuntimeException e) {
                    // a colour the platform can't read (empty, misspelt) leaves the bar as it is
                }
            }
        });
    }

    @JavascriptInterface
    public final void setDZHAppStatusBarColor(final String mode) {
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                // Passes false only when mode is exactly "0"; null or any other string passes
                // true.
                StatusBarUtil.setStatusBarTextDark(WebJsBridge.this.activity, !"0".equals(mode));
            }
        });
    }

    @JavascriptInterface
    public final void refreshPage() {
        // Reloads the current page on the UI thread; nothing is reported back.
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                WebJsBridge.this.webView.reload();
            }
        });
    }

    /**
     * Opens BrowserActivity on the given URL without its refresh control and reports '1' right
     * after startActivity returns, not when the new page has loaded.
     */
    @JavascriptInterface
    public final void evokeDZHCommonWebView(String url, boolean showTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("nexturl", url);
        bundle.putBoolean("ISSHOWTITLE", showTitle);
        bundle.putBoolean("isNeedVisibleRefresh", false);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this.activity, BrowserActivity.class);
        this.activity.startActivity(intent);
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                WebJsBridge.this.webView.loadUrl(String.format("javascript:evokeDZHCommonWebViewResult('%s')", new Object[]{"1"}));
            }
        });
    }

    @JavascriptInterface
    public final void getDZHAppLoginAccountInfo(String data) {
        // Marks the reply as login account info, which picks both the field set and the result
        // function in sendAccountInfo.
        this.requestType = 0;
        // When no one is logged in, the request is kept, this bridge is registered as the refresh
        // listener with a login_deal_close bundle, and the login screen is shown; onRefresh
        // replays the request later. When logged in, the answer goes out at once.
        if (!TradeSession.isLoggedIn()) {
            this.pendingData = data;
            Bundle bundle = new Bundle();
            bundle.putString("gotoFlag", "login_deal_close");
            MallManager.getInstance().navBundle = bundle;
            MallManager.getInstance().refreshListener = this;
            TradeSession.showLogin(0);
            return;
        }
        sendAccountInfo(data);
    }

    /**
     * Decrypts the page's request with the bundled public key, encrypts the
     * account data with the derived AES key and hands the result back to the page;
     * a request that doesn't decrypt to its fields gets no answer.
     */
    private void sendAccountInfo(String data) {
        // keyRandomString and response go into the reply; publicKey stays "" if the asset can't be
        // read.
        String keyRandomString = "";
        // Clearing pendingData first keeps a later onRefresh from answering the same request
        // again.
        this.pendingData = "";
        String response = "";
        String publicKey = "";
        try {
            InputStream open = this.activity.getAssets().open("public_2048KeyMark.pem");
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(open));
            // Lines are joined without separators, so the PEM text reaches RsaUtil with its line
            // breaks removed.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                stringBuilder.append(line);
            }
            publicKey = stringBuilder.toString();
            // If reading or decrypting throws, response stays "" and the JSON parse below fails,
            // which ends the method.
            response = new String(RsaUtil.decryptByPublicKey(data.trim().getBytes(), publicKey));
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            String string = jsonObject.getString("keyEncryptString");
            // response is reused here to hold serverTime, which is echoed back as ServerTime.
            response = jsonObject.getString("serverTime");
            // The AES key and IV are keyEncryptString plus the first 8 hex digits of a fresh
            // random key; padTo16 later cuts or pads this to 16 bytes. With an 8-character
            // keyEncryptString, the 8 added hex digits make exactly 16 bytes, so nothing is cut or
            // padded.
            keyRandomString = generateAesKey().substring(0, 8);
            data = string + keyRandomString;
        } catch (JSONException e) {
            // the request didn't decrypt to its fields: the account is not handed out
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return;
        }
        String mobile = "";
        // The first cached account fills every phone-type field; with no cache they are "".
        if (!(AccountCache.accountList == null || AccountCache.accountList.length <= 0)) {
            mobile = AccountCache.accountList[0];
        }
        JSONObject accountJson = new JSONObject();
        try {
            // Type 0 gets three fields; any other type gets the longer field set below, with null
            // values replaced by "".
            if (this.requestType == 0) {
                accountJson.put("MPN", mobile);
                accountJson.put("ACCOUNT", TradeConstants.fundAccount == null ? "" : TradeConstants.fundAccount);
                accountJson.put("PASSWORD", TradeConstants.password == null ? "" : TradeConstants.password);
            } else {
                accountJson.put("accessToken", "");
                accountJson.put("fundAccount", TradeConstants.fundAccount == null ? "" : TradeConstants.fundAccount);
                accountJson.put("branchNo", AccountCache.branchTable == null ? "" : AccountCache.branchTable[0][1]);
                accountJson.put("opStation", mobile);
                accountJson.put("clientId", EarmarkedEitor.reservedInfo);
                accountJson.put("purchaser", TradeConstants.userName == null ? "" : TradeConstants.userName);
                accountJson.put("purchaserId", "");
                accountJson.put("purchaserMobile", mobile);
                accountJson.put("opEntrustWay", "8");
                accountJson.put("pushid", "");
                accountJson.put("riskNo", AppropriatenessMenu.riskName == null ? "" : AppropriatenessMenu.riskName);
            }
        } catch (JSONException e2) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
        }
        String markInfo = null;
        try {
            // The same string serves as both key and IV. If encryption throws, markInfo stays
            // null, and JSONObject.put with a null value removes the markInfo key from the reply.
            markInfo = aesEncrypt(accountJson.toString(), data, data);
            aesDecrypt(markInfo, data, data).trim();
        } catch (Exception e3) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e3);
        }
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("markInfo", markInfo);
            resultJson.put("ServerTime", response);
            resultJson.put("keyRandomString", keyRandomString);
        } catch (JSONException e4) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e4);
        }
        // Base64 text can contain '/', which JSONObject.toString writes as '\/'; removing
        // backslashes restores the plain characters before RSA encryption.
        String payload = resultJson.toString().replace("\\", "");
        try {
            // If RSA encryption fails, the page is sent an empty string.
            data = RsaUtil.encryptByPublicKey(payload, publicKey);
        } catch (Exception e5) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e5);
            data = "";
        }
        final String result = data;
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                // requestType is read when the Runnable runs, so it picks the result function at
                // that moment.
                if (WebJsBridge.this.requestType == 0) {
                    WebJsBridge.this.webView.loadUrl(String.format("javascript:getDZHAppLoginAccountInfoResult('%s')", new Object[]{result}));
                } else {
                    WebJsBridge.this.webView.loadUrl(String.format("javascript:getDZHAppDataInfoResult('%s')", new Object[]{result}));
                }
            }
        });
    }

    @Override
    public final void onRefresh() {
        if (!TextUtils.isEmpty(this.pendingData)) {
            sendAccountInfo(this.pendingData);
        }
    }

    /**
     * The first call builds the popup; each call then shows it if it is hidden or dismisses it if
     * it is showing.
     */
    private void toggleSharePopup() {
        if (this.popupWindow == null) {
            this.popupWindow = new PopupWindow(this.activity);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            this.popupView = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.popupwindow_share_new, null, false);
            TextView textView = (TextView) this.popupView.findViewById(R.id.shareWeixing);
            TextView textView2 = (TextView) this.popupView.findViewById(R.id.sharePengyou);
            TextView textView3 = (TextView) this.popupView.findViewById(R.id.shareWeiBo);
            TextView textView4 = (TextView) this.popupView.findViewById(R.id.share_friend);
            TextView textView5 = (TextView) this.popupView.findViewById(R.id.cancelView);
            // 8 is View.GONE, which hides two of the five entries.
            textView3.setVisibility(8);
            textView4.setVisibility(8);
            textView.setOnClickListener(this);
            textView2.setOnClickListener(this);
            textView3.setOnClickListener(this);
            textView5.setOnClickListener(this);
            this.popupWindow.setContentView(this.popupView);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the background set two lines below
            // replaces the transparent one set earlier.
            this.popupWindow.setWidth(-1);
            this.popupWindow.setHeight(-2);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(-65536));
        }
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        } else {
            // Gravity 81 is BOTTOM | CENTER_HORIZONTAL (80 | 1), so the popup sits at the bottom
            // centre of the web view's window.
            this.popupWindow.showAtLocation(this.webView, 81, 0, 0);
        }
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        Bundle bundle;
        switch (view.getId()) {
            case R.id.shareWeixing:
                intent = new Intent();
                bundle = new Bundle();
                bundle.putString("title", this.shareTitle);
                bundle.putString("content", this.shareIntroduction);
                bundle.putString("url", this.shareUrl);
                bundle.putBoolean("friend", false);
                bundle.putBoolean("current", true);
                intent.putExtras(bundle);
                PageRouter.dispatch(new PageRequest(this.activity, intent, 5037));
                this.popupWindow.dismiss();
                return;
            case R.id.sharePengyou:
                intent = new Intent();
                bundle = new Bundle();
                bundle.putString("title", this.shareTitle);
                bundle.putString("content", this.shareIntroduction);
                bundle.putString("url", this.shareUrl);
                bundle.putBoolean("friend", true);
                bundle.putBoolean("current", true);
                intent.putExtras(bundle);
                PageRouter.dispatch(new PageRequest(this.activity, intent, 5037));
                this.popupWindow.dismiss();
                return;
            // Cancel goes through toggleSharePopup, which dismisses the popup because it is
            // showing.
            case R.id.cancelView:
                toggleSharePopup();
                return;
            default:
                return;
        }
    }

    // random AES key as a hex string; negative bytes keep only their last two hex digits
    private static String generateAesKey() {
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // 128 bits yields a 16-byte key, so the loop runs 16 times.
        keyGenerator.init(128);
        byte[] secretKey = keyGenerator.generateKey().getEncoded();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < secretKey.length; i++) {
            // Integer.toHexString sign-extends the byte. For example, -1 gives "ffffffff", which
            // is cut at 6 to "ff"; 10 gives "a", which is padded to "0a"; 127 gives "7f" and is
            // kept. Sixteen bytes give 32 digits.
            String hexString = Integer.toHexString(secretKey[i]);
            if (hexString.length() > 3) {
                stringBuffer.append(hexString.substring(6));
            } else if (hexString.length() < 2) {
                stringBuffer.append("0" + hexString);
            } else {
                stringBuffer.append(hexString);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Returns null for a null key or IV. For ASCII text, padTo16 gives exactly 16 characters, so
     * the length checks pass and AES-128 in CBC mode is used; the result is the Base64 of the
     * ciphertext.
     */
    private static String aesEncrypt(String message, String key, String iv) throws Exception {
        if (key == null) {
            return null;
        }
        if (iv == null) {
            return null;
        }
        String paddedKey = padTo16(key);
        String paddedIv = padTo16(iv);
        if (paddedKey.length() != 16) {
            return null;
        }
        if (paddedIv.length() != 16) {
            return null;
        }
        byte[] byteContent = message.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(paddedKey.getBytes("utf-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, skeySpec, new IvParameterSpec(paddedIv.getBytes("utf-8")));
        return Base64Codec.encode(cipher.doFinal(byteContent));
    }

    /**
     * Works like aesEncrypt in mode 2 (DECRYPT_MODE). Any failure, such as bad Base64 or bad
     * padding, returns null instead of throwing.
     */
    private static String aesDecrypt(String message, String key, String iv) throws Exception {
        if (key == null) {
            return null;
        }
        if (iv == null) {
            return null;
        }
        try {
            String paddedKey = padTo16(key);
            String paddedIv = padTo16(iv);
            if (paddedKey.length() != 16) {
                return null;
            }
            if (paddedIv.length() != 16) {
                return null;
            }
            SecretKeySpec skeySpec = new SecretKeySpec(paddedKey.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(2, skeySpec, new IvParameterSpec(paddedIv.getBytes("utf-8")));
            try {
                return new String(cipher.doFinal(Base64Codec.decode(message)));
            } catch (Exception e) {
                return null;
            }
        } catch (Exception e2) {
            return null;
        }
    }

    // cuts the text to at most 16 bytes and pads it with spaces up to 16 bytes
    private static String padTo16(String s) throws UnsupportedEncodingException {
        // Byte counts use the platform default charset. While the text is over 16 bytes, one
        // character is trimmed at a time; spaces then fill it up to 16. For example, "abc" gets 13
        // spaces, and a 20-letter ASCII string keeps its first 16 letters.
        String padding = "";
        int length = s.getBytes().length;
        if (s != null && length > 16) {
            while (s.getBytes().length > 16) {
                s = s.substring(0, s.length() - 1);
            }
        }
        int missing = 16 - s.getBytes().length;
        for (int i = 0; i < missing; i++) {
            padding = padding + " ";
        }
        return s + padding;
    }
}
