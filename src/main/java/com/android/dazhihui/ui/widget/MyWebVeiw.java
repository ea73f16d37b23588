/*
 * A WebView that decides where every in-page link goes, sends its page load events to an optional
 * WebViewLoadListener, and starts camera, recorder or file pickers when a page asks to upload.
 * shouldOverrideUrlLoading first checks for special link patterns, some only under particular
 * AppConfig flags, then follows the open mode that StockNavigator.parseUrl returns. Most branches
 * hand the link to another screen and return true, so the view itself rarely loads the clicked
 * link. State is shared through the static currentUrl and pendingUrl and the public uploadMessage
 * and capturedMediaUri. Results of the pickers and the appurlskf flow come back to the host
 * activity under request code 2456. setActivity and setWebViewLoadListener should be called before
 * pages load so the routing and callbacks can use them.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.cache.CacheFileUtils;
import com.android.dazhihui.ui.delegate.account.EntrustLauncher;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.screen.fund.FundPageHelper;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.UrlUtils;

import java.io.File;
import java.io.IOException;
import android.graphics.Color;

/**
 * Serves as its own DzhRefreshLayout.ScrollTopCheck through isAtTop.
 */
public class MyWebVeiw extends WebView implements DzhRefreshLayout.ScrollTopCheck {
    private Context context;
    /**
     * Shared by all instances and read by reload and onKeyDown under flag 8678; it must be
     * non-null there, or contains throws a NullPointerException.
     */
    public static String currentUrl;
    /**
     * -1 means unset; only when set does shouldOverrideUrlLoading work out the part of the link
     * after the page's directory.
     */
    private int statisticsCountId = -1;
    private GestureDetector gestureDetector;
    /**
     * May be null; every forwarding callback checks it first.
     */
    private WebViewLoadListener loadListener;
    /**
     * Preferred over casting the context when opening links and showing the location dialog; falls
     * back to the context when null.
     */
    private Activity activity;
    public static String pendingUrl = "";
    /**
     * Non-null while an upload request is pending; openFileChooser ignores new requests until
     * whoever handles the 2456 result clears it.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * File the camera writes to for image uploads; null when createTempFileUri could not make a
     * file.
     */
    public Uri capturedMediaUri;

    /**
     * Receives every touch event from onTouchEvent, but onTouchEvent ignores what it returns, so
     * it never takes a gesture away from the WebView.
     */
    final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // GestureDetector reports velocity in pixels per second, so this is 1500 px/s.
            float minVelocity = 1500; // 最小滑动速度
            float beginX = e1.getX();
            float endX = e2.getX();
            float beginY = e1.getY();
            float endY = e2.getY();

            if (beginX < endX && Math.abs(velocityX) > minVelocity) {
                // 左右滑动
                Math.abs(endY - beginY);
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Told of the page's load steps; a caller overrides the ones it wants (the defaults do
     * nothing).
     */
    public static class WebViewLoadListener {
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        }

        public void onPageFinished(WebView webView, String url) {
        }

        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        }

        public void onProgressChanged(WebView webView, int newProgress) {
        }

        public void onReceivedTitle(WebView webView, String title) {
        }
    }

    /** Puts the theme into a page's link (themeStyleVs=0 black, 1 white), first dropping an old one if asked. */
    public static String applyThemeToUrl(String url, LookFace theme, boolean replace) {
        if (url == null) {
            return null;
        }
        if (replace) {
            // The pattern includes the leading ? or & and any digits, and replaceAll removes every
            // occurrence.
            url = url.replaceAll("[?&]themeStyleVs=\\d*", "");
            // Repairs links whose first parameter was removed: "a.html?themeStyleVs=0&x=1" becomes
            // "a.html&x=1", and then "a.html?x=1".
            if (!url.contains("?") && url.contains("&")) {
                url = url.replaceFirst("&", "?");
            }
        }
        // Uses ? if the link has no query yet and & otherwise; any theme other than BLACK maps to
        // 1.
        return url + (url.contains("?") ? "&" : "?") + "themeStyleVs=" + (theme == LookFace.BLACK ? "0" : "1");
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public MyWebVeiw(Context context) {
        this(context, null);
    }

    public MyWebVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.gestureDetector = new GestureDetector(context, new FlingGestureListener());
        setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= 11) {
            // setLayerType exists only from API 11 on, so older devices skip this call.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (statisticsCountId != -1) {
                    // 截取基础地址之后的部分
                    String baseUrl = UrlUtils.getUrlDirectory(view.getOriginalUrl() != null ? view.getOriginalUrl() : view.getUrl());
                    if (!TextUtils.isEmpty(baseUrl) && url.startsWith(baseUrl)) {
                        url.substring(baseUrl.length(), url.length());
                    }
                }
                // 返回值: [0] 打开方式, [1] URL, [2] 布尔标志
                String[] urlOpenFlag = StockNavigator.parseUrl(url, "");
                String openFlag = urlOpenFlag[0];
                String myUrl = urlOpenFlag[1];
                boolean needSaveLastWeb = Boolean.parseBoolean(urlOpenFlag[2]);
                if (loadListener != null) {
                    // WebViewLoadListener 没有此回调
                }
                if (myUrl.contains("upchina://router/gotourl")) {
                    // Everything after the first "url=" is passed on as it stands, including any
                    // later parameters, and is not decoded.
                    String redirectUrl = myUrl.substring(myUrl.indexOf("url=") + 4);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", redirectUrl);
                    intent.putExtras(bundle);
                    // Both router links go through the same PageRouter request; the robot link
                    // sends an empty url.
                    PageRouter.resolveIntent(new PageRequest(MyWebVeiw.this.context, intent, 5016));
                    return true;
                }
                if (myUrl.contains("upchina://router/openSmartRobot")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "");
                    intent.putExtras(bundle);
                    PageRouter.resolveIntent(new PageRequest(MyWebVeiw.this.context, intent, 5016));
                    return true;
                }
                if (myUrl.contains("QSID=")) {
                    int index = myUrl.indexOf("QSID=");
                    if (index >= 0) {
                        // The launcher gets the text from "QSID=" to the end; startEntrust's
                        // result decides whether WebView still loads the link.
                        EntrustLauncher launcher = new EntrustLauncher(myUrl.substring(index));
                        return EntrustLauncher.startEntrust(getContext(), launcher, true);
                    }
                    return false;
                }

                // 打开文件 appurlskf://
                if (AppConfig.getFlag() == 8647 && myUrl.startsWith("appurlskf://")) {
                    String link = myUrl.substring(12).replace("/0t2t/", ":");
                    pendingUrl = link;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    ((Activity) getContext()).startActivityForResult(Intent.createChooser(i, "File Chooser"), 2456);
                    return true;
                }

                // 页面请求关闭时结束当前界面
                if (AppConfig.getFlag() == 8678 && myUrl.contains("closeWEB_AX")
                        && !myUrl.contains("returnUrl")) {
                    ((Activity) getContext()).finish();
                    return true;
                }

                if (myUrl.contains("kwdf_robot") && AppConfig.getFlag() == 8665) {
                    return false;
                }

                boolean openInMachine = false;

                // Open mode "2" opens inside this view, "1" goes to an external app through
                // ACTION_VIEW, "3" goes to StockNavigator.openSpecialUrl, and anything else opens
                // elsewhere through StockNavigator.openUrl.
                if (openFlag.equals("2")) {
                    openInMachine = true;
                } else {
                    if (openFlag.equals("1")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(myUrl);
                        intent.setData(content_url);
                        getContext().startActivity(intent);
                        return true;
                    } else if (openFlag.equals("3")) {
                        StockNavigator.openSpecialUrl(myUrl, getContext());
                        return true;
                    } else {
                        openInMachine = false;
                    }
                }

                // numberUrl is used as a prefix test for phone links; phoneCodeUrl must match
                // exactly before anything is dialed.
                String numberUrl = getContext().getString(R.string.browser_tel);
                String phoneCodeUrl = getContext().getString(R.string.browserphonenumber);
                if (myUrl != null && myUrl.startsWith("http://www.account-pages.example") && myUrl.contains("pages_android")) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("HTML5_ACCOUNT", true);
                    extras.putString("HTML5_ACCOUNT_URL", myUrl);

                    // If no media config exists yet, a default one is created and stored in the
                    // shared AppState, so later readers see the same object.
                    NumberUtils.MediaConfigInfo media = (NumberUtils.MediaConfigInfo) AppState.getInstance().mediaConfig;

                    if (media == null) {
                        media = new NumberUtils.MediaConfigInfo();
                        AppState.getInstance().mediaConfig = media;
                    }

                    extras.putString("notice", media.prompt);
                    extras.putInt("HResolution", media.width);
                    extras.putInt("VResolution", media.height);
                    extras.putInt("FrameRate", media.fps);

                    extras.putString("HTML5_ACCOUNT_URL", myUrl);
                    // Account pages open in BrowserActivity with the HTML5_ACCOUNT flag and the
                    // prompt, resolution and frame rate from the media config.
                    Intent intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtras(extras);
                    getContext().startActivity(intent);
                    return true;
                } else if (myUrl.contains("DZHSPECIAL")
                        && AppConfig.getFlag() == 8646) {
                    // Under flag 8646, DZHSPECIAL links go to the router as request 5009, with the
                    // activity and the link.
                    PageRouter.resolveIntent(new PageRequest(
                            5009, null,
                            new Object[]{(Activity) getContext(),myUrl}));
                } else if (!myUrl.startsWith(numberUrl)) {// 是否是拨打电话
                    if (myUrl.equals("http://community.example/vote/index/id/28")) {
                        // This one fixed address loads in this view directly and skips
                        // StockNavigator.
                        loadUrl(myUrl);
                    } else {
                        // The referrer is the directory of the original page, or of the current
                        // one when getOriginalUrl is null.
                        String referUrl = UrlUtils.getUrlDirectory(view.getOriginalUrl() != null ? view.getOriginalUrl() : view.getUrl());
                        if (openInMachine) {
                            // Passing this view lets StockNavigator use it for mode "2"; other
                            // modes pass null.
                            StockNavigator.openUrl(activity != null ? activity : (Activity) getContext(), MyWebVeiw.this,
                                    myUrl, referUrl);
                        } else {
                            StockNavigator.openUrl(activity != null ? activity : (Activity) getContext(), null, myUrl,
                                    referUrl);
                        }
                    }
                } else {
                    // A link that starts with numberUrl but differs from phoneCodeUrl is consumed,
                    // and nothing is opened.
                    if (myUrl.equals(phoneCodeUrl)) {
                        Uri uri = Uri.parse(myUrl);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        getContext().startActivity(intent);
                    }
                }
                // Every branch that reaches here returns true, so WebView does not load the link
                // itself.
                return true;
            }

            @Override
            public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
                if (loadListener != null) {
                    loadListener.onPageStarted(webView, url, favicon);
                }
            }

            @Override
            public final void onPageFinished(WebView webView, String url) {
                if (loadListener != null) {
                    loadListener.onPageFinished(webView, url);
                }
            }

            @Override
            public final void onReceivedError(WebView webView, int missionId, String error,
                    String url) {
                // This older callback only calls super; the listener is told only through the
                // request-based overload below, which WebView calls from API 23 on.
                super.onReceivedError(webView, missionId, error, url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                if (loadListener != null) {
                    loadListener.onReceivedError(webView, request, error);
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                    final SslError error) {
                if (loadListener != null) {
                    // WebViewLoadListener 没有此回调
                }
                // 证书校验失败时取消请求
                handler.cancel();
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (loadListener != null) {
                    loadListener.onProgressChanged(webView, newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                // Shows the alert as a long toast instead of a dialog; empty messages show
                // nothing.
                if (getContext() != null && !TextUtils.isEmpty(message)) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
                // Cancelling the result lets the page's script go on, and returning true stops
                // WebView's own dialog.
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // 当title中有http://或https://的时候就截取掉
                String titleVer = title.replaceFirst("http://", "").replaceFirst("https://", "");
                String myUrl = getUrl().replaceFirst("http://", "").replaceFirst("https://", "");
                if (!TextUtils.equals(titleVer, myUrl) && loadListener != null) {
                    loadListener.onReceivedTitle(webView, title);
                }
            }

            /**
             * 申请权限
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                    final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // The dialog cannot be dismissed without a choice, so the callback is always
                // called; the false third argument means the answer is not remembered.
                new AlertDialog.Builder(activity != null ? activity : getContext())
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "image/*");
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                openFileChooser(valueCallback, acceptType, "*");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                    String capture) {
                new StringBuilder("openFileChooser uploadMsg=").append(valueCallback).append(" acceptType=")
                        .append(acceptType).append(" capture=").append(capture);
                Functions.logDebug();
                // Only one request at a time; a second one while uploadMessage is set is dropped.
                if (uploadMessage != null) { // Already a requet
                    return;
                }

                uploadMessage = valueCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                // The accept type picks the activity: images go to the camera writing into a temp
                // file, video to the camera, audio to the recorder, and anything else to a chooser
                // for any openable type. All use request code 2456.
                if ("image/*".equals(acceptType)) {
                    i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                    // Create a temporary file Uri for the captured image
                    capturedMediaUri = createTempFileUri(".jpg");

                    new StringBuilder("openFileChooser mCapturedMedia=").append(capturedMediaUri);
                    Functions.logDebug();
                    i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, capturedMediaUri);
                    // Grants the camera app read and write access to the output Uri.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    ((Activity) getContext()).startActivityForResult(i, 2456);
                } else if ("video/*".equals(acceptType)) {
                    i = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);

                    ((Activity) getContext()).startActivityForResult(i, 2456);
                } else if ("audio/*".equals(acceptType)) {
                    i = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);

                    ((Activity) getContext()).startActivityForResult(i, 2456);
                } else {
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");

                    ((Activity) getContext())
                            .startActivityForResult(
                                    Intent.createChooser(i, "File Chooser"), 2456);
                }
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to whatever app handles ACTION_VIEW for the link. The host activity
                // is then finished, which closes the page.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Removes these built-in bridge objects so pages cannot reach them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        settings.setSavePassword(false);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Under flag 8678, adds " MARKETAPP/" and the app's version name to the default user
        // agent.
        if (AppConfig.getFlag() == 8678) {
            String ua = settings.getUserAgentString();
            String products = " MARKETAPP/" + AppConfig2.getInstance().getVersionName();
            String newUa = ua + products;
            settings.setUserAgentString(newUa);
        }
        // Every load goes to the network and skips the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不加载缓存
        settings.setDomStorageEnabled(true); // 启用DOM元素的html5数据存储
    }

    public void setStatisticsCountId(int statisticsCountId) {
        this.statisticsCountId = statisticsCountId;
    }

    public void setWebViewLoadListener(WebViewLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, and super still handles scrolling, zooming and clicks.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void reload() {
        // Under flag 8678, when currentUrl contains FundPageHelper.fundUrl, a fresh link is
        // fetched and loaded when it arrives instead of reloading. If the callback gets null, the
        // page stays as it is.
        if (AppConfig.getFlag() == 8678
                && currentUrl.contains(FundPageHelper.fundUrl)) {
            FundPageHelper.fetchFundUrl(new FundPageHelper.FundUrlCallback() {
                @Override
                public final void onUrlReceived(String theurl) {
                    if (theurl != null) {
                        MyWebVeiw.this.loadUrl(theurl);
                    }
                }
            });
            // 自定义获取最新URL的操作
        } else {
            super.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在指定页面按返回键时直接关闭当前界面
        if (keyCode == KeyEvent.KEYCODE_BACK && AppConfig.getFlag() == 8678
                && currentUrl.contains("203.0.113.125:8411/sdx/index.html?ENCRYTP_TOKEN=")) {
            ((Activity) context).finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean isAtTop() {
        // True only when the content is not scrolled and the view's top is not above its parent,
        // since getTop is relative to the parent.
        return getScrollY() == 0 && getTop() >= 0;
    }

    /**
     * 创建临时文件,作了SD卡无效时的容错处理
     * @param extension 文件名扩展
     * @return 临时文件内容Uri, 未成功返回null
     */
    private Uri createTempFileUri(final String extension) {
        try {
            // Tries the app's cache directory first and falls back to /sdcard/captured_media only
            // when mkdir fails. If both directories are missing and cannot be made, it returns
            // null.
            File dir = new File(CacheFileUtils.getDzhDir(context), "captured_media");
            new StringBuilder("createTempFileContentUri=").append(dir.getAbsolutePath());
            Functions.logDebug();
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    // SD卡无效
                    dir = new File("/sdcard", "captured_media");
                    if (!dir.exists()) {
                        if (!dir.mkdir()) {
                            return null;
                        }
                    }
                }
            }
            // The current time is the file name prefix. createTempFile adds its own digits before
            // the extension, so two calls in the same millisecond still get different files.
            return Uri.fromFile(File.createTempFile(
                    String.valueOf(System.currentTimeMillis()), extension, dir));
        } catch (IOException e) {
            // An IOException is logged and falls through to the null return.
            Functions.logError();
        }

        return null;
    }

    public static void clearCookies() {
        // Does anything only under flag 8631. The CookieSyncManager instance is created before
        // CookieManager is used, and every cookie the app's WebViews hold is removed.
        if (AppConfig.getFlag() == 8631) {
            CookieSyncManager.createInstance(DzhApplication.getInstance().getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
        }
    }
}
