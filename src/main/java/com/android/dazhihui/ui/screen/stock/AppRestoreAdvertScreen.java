/*
 * Shows a full-screen advert when the app comes back to the foreground, then closes itself after a
 * timed delay. onCreate reads the slot 109 advert from the AdvertManager singleton and picks one
 * item. For HY_DSY adverts it asks AdvertLoader for a server result and matches its curl against
 * each item's images; otherwise it rotates through the items with a per-day counter kept in
 * private preferences. The image bytes come from the ImageLoader cache or a load callback, and
 * showAdvert renders them, wires the click, skip and countdown, reports the impression and
 * reschedules the close. The close delay is the static flipIntervalMs, which showAdvert rewrites
 * and which is shared by every instance; the static updateShowTime and setWaitTime set
 * lastAdShownTime and waitTimeMs for other callers.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.GlobalState;
import com.android.dazhihui.R;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.mall.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.model.stock.RTBAdvertResultVo;
import com.android.dazhihui.ui.widget.AutofitImageView;
import com.android.dazhihui.ui.widget.adv.AdvertLoader;
import com.android.dazhihui.ui.widget.adv.AdvertRecord;
import com.android.dazhihui.ui.widget.adv.ssp.control.SSPManager;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 热启动广告
 */

public class AppRestoreAdvertScreen extends Activity{

    private ViewFlipper flipper;
    //间隔时间
    private static int flipIntervalMs = 3000;
    private View skipView;
    private TextView skipTimeView;
    private AutofitImageView adImage;
    //执行此runnable关闭广告页
    private WeakFinisher finishRunnable = new WeakFinisher(this);
    /**
     * Holds the screen only weakly, so a finish posted on the flipper does not keep a closed
     * activity reachable; run finishes the screen only if it is still referenced.
     */
    private static final class WeakFinisher implements Runnable {

        private WeakReference<AppRestoreAdvertScreen> screenRef;
        public WeakFinisher(AppRestoreAdvertScreen screen) {
            screenRef = new WeakReference<AppRestoreAdvertScreen>(screen);
        }
        @Override
        public void run() {
            AppRestoreAdvertScreen screen = screenRef.get();
            if (screen != null) {
                screen.finish();
            }
        }
    }

    /**
     * Countdown shown in skipTimeView; showAdvert sets it from the advert's intervals and a
     * runnable lowers it once per second.
     */
    private int remainingSeconds;
    /**
     * Reset in onCreate and set in onDestroy; the AdvertLoader callback checks it so that a result
     * arriving for a destroyed screen is dropped.
     */
    boolean isDestroyed = false;
    private AdvertManager dataCenter = AdvertManager.getInstance();
    /**
     * URL of the variant picked in onCreate (plain or matchImg[3]); it goes into both the
     * impression and the click records.
     */
    String currentImageUrl;
    /**
     * Slot code of the hot start advert, used to look up the advert, to load the HY_DSY result and
     * in the missing-advert log text.
     */
    private static final int CODE_HOT_START_ADVERTISEMENT = 109;//热启动

    /**
     * If there is no advert data, no advert for this slot or no items, nothing is shown and the
     * page closes after the delay scheduled in onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_layout);
        flipper = ((ViewFlipper) findViewById(R.id.flipper));
        skipView = findViewById(R.id.skipNext);
        skipTimeView = (TextView) findViewById(R.id.skipTime);
        adImage = (com.android.dazhihui.ui.widget.AutofitImageView) findViewById(R.id.ads);
        isDestroyed = false;
        if(dataCenter.advertVo!=null){
            // 获取广告数据
            final AdvertVo.AdvertData advert = dataCenter.advertVo
                    .getAdvert(CODE_HOT_START_ADVERTISEMENT);
            if (advert != null) {
                // HY_DSY adverts are chosen by the server result's creative URL rather than by the
                // local daily rotation below.
                if (advert.displayType == AdvertVo.DisplayType.HY_DSY) {
                    com.android.dazhihui.ui.widget.adv.AdvertLoader.loadAdvert(this,
                            CODE_HOT_START_ADVERTISEMENT,
                            new com.android.dazhihui.ui.widget.adv.AdvertLoader.AdvertLoadListener() {
                                @Override
                                public void onLoaded(final RTBAdvertResultVo result) {
                                    if(isDestroyed){
                                        return;
                                    }
                                    int curid = -1;
                                    String purl = null;
                                    // Takes the first item whose img gives indexOf(result.curl) !=
                                    // -1, using matchImg[0], or whose img_ext does, using
                                    // matchImg[3]; for example, a curl found only in the second
                                    // item's img gives curid 1. With no match curid stays -1 and
                                    // nothing is loaded.
                                    if (result != null && advert.advList != null) {
                                        for (int i = 0; i < advert.advList.size(); i++) {
                                            int index = advert.advList.get(i).img
                                                    .indexOf(result.curl);
                                            String[] matchImg = advert.advList
                                                    .get(i).getMatchImg();
                                            if (index != -1) {
                                                if (matchImg != null) {
                                                    purl = matchImg[0];
                                                }
                                                curid = i;
                                                break;
                                            }
                                            if (advert.advList.get(i).img_ext != null) {
                                                index = advert.advList.get(i).img_ext
                                                        .indexOf(result.curl);
                                                if (index != -1) {
                                                    if (matchImg != null) {
                                                        purl = matchImg[3];
                                                    }
                                                    curid = i;
                                                    break;
                                                }
                                            }
                                        }
                                        // Set even when no item matched, in which case it becomes
                                        // null.
                                        currentImageUrl = purl;
                                        if (curid >= 0) {
                                            final AdvertVo.AdvItem item = advert.advList
                                                    .get(curid);
                                            ImageLoader loader = ImageLoader.getInstance(AppRestoreAdvertScreen.this);
                                            // Cached bytes are shown at once; otherwise the load
                                            // callback shows them later, and showAdvert drops them
                                            // if the page is already finishing.
                                            byte[] bytes = loader.getCachedBytes(purl);
                                            if (bytes != null) {
                                                showAdvert(new AdvertVo.AdvertBitmap(bytes, advert,
                                                        item), result);
                                            } else {
                                                loader.load(purl,
                                                        new ImageLoader.ImageLoadListener() {
                                                            @Override
                                                            public void loadOver(
                                                                    String url,
                                                                    byte[] bytes) {
                                                                // The loaded bytes may be null; showAdvert treats
                                                                // null or six bytes or fewer as a missing advert.
                                                                showAdvert(new AdvertVo.AdvertBitmap(bytes,
                                                                        advert, item), result);
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            });
                } else {

                    // Local rotation for adverts other than HY_DSY.
                    if (advert.advList != null && advert.advList.size() != 0) {
                        int day = 0;
                        int times = 0;
                        NetworkManager.ConnectionState networkState = NetworkManager
                                .getInstance().connectionState;
                        AppPreferences.getInstance();
                        int totalTimes = advert.advList.size();
                        int curid;
                        if (totalTimes == 0) {
                            throw new RuntimeException(
                                    "totalTimes should not be 0");
                        }
                        SharedPreferences sp = AppPreferences.getPrivatePreferences();
                        String today = sp.getString("today", "");
                        String date = new SimpleDateFormat("yyyy-MM-dd",
                                Locale.getDefault()).format(new Date());
                        String purl = null;
                        // The stored "times" counts the impressions showAdvert recorded today;
                        // with 3 items and times 4 the pick is 4 % 3 = 1. When the stored date is
                        // not today, the first item is used.
                        if (date.equals(today)) {
                            day = sp.getInt("times", 0);
                            times = day % totalTimes;
                            curid = times;
                        } else {
                            curid = 0;
                        }
                        Functions.debugLog();
                        final AdvertVo.AdvItem item = advert.advList
                                .get(curid);
                        String[] matchImg = item.getMatchImg();
                        // On Wi-Fi matchImg[3] is preferred; off Wi-Fi, or when that entry is
                        // empty, matchImg[0] is used.
                        if (networkState == NetworkManager.ConnectionState.NETWORK_WIFI
                                && matchImg != null) {
                            purl = matchImg[3];
                        }
                        if (TextUtils.isEmpty(purl) && matchImg != null) {
                            purl = matchImg[0];
                        }
                        // Without a network nothing is shown, even if the image is cached, and the
                        // page closes on the timer from onResume.
                        if (NetworkManager.getInstance().networkAvailable) {
                            currentImageUrl = purl;
                            ImageLoader loader = ImageLoader.getInstance(this);
                            byte[] bytes = loader.getCachedBytes(purl);
                            if (bytes != null) {
                                showAdvert(new AdvertVo.AdvertBitmap(bytes, advert, item), null);
                            } else {
                                loader.load(purl, new ImageLoader.ImageLoadListener() {
                                    @Override
                                    public void loadOver(String url, byte[] bytes) {
                                        showAdvert(new AdvertVo.AdvertBitmap(bytes, advert, item), null);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules the close on every resume with the current flipIntervalMs; showAdvert reschedules
     * it after changing that interval.
     */
    @Override
    public void onResume() {
        super.onResume();
        scheduleFinish();
    }

    /**
     * Cancels the pending close so it cannot fire again after the explicit finish.
     */
    public void onBackPressed() {
        flipper.removeCallbacks(finishRunnable);
        this.finish();
        super.onBackPressed();
    }

    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    /**
     * Removing first leaves at most one pending close, so each call restarts the delay from now
     * instead of stacking runnables.
     */
    private void scheduleFinish() {
        flipper.removeCallbacks(finishRunnable);
        flipper.postDelayed(finishRunnable, flipIntervalMs);
    }

    /**
     * Static, so the time is shared by all instances; set or cleared only in updateShowTime.
     */
    public static Date lastAdShownTime;
    /**
     * Defaults to 1800000 ms, which is 30 minutes; replaced by setWaitTime.
     */
    private static int waitTimeMs = 1800000;
    /**
     * Above ICE_CREAM_SANDWICH it always runs; on older levels only while the screen is unlocked.
     * When it runs, it clears SSPManager's empty cache and stores the current time if
     * GlobalState.recordAdShowTime is set, otherwise it clears the time.
     */
    public static void updateShowTime(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            SSPManager.getInstance().clearEmptyCache();
            if(GlobalState.getInstance().recordAdShowTime){
                lastAdShownTime = new Date();
            } else {
                lastAdShownTime = null;
            }
        } else {
            if (!Functions.isScreenLocked(context)) {
                SSPManager.getInstance().clearEmptyCache();
                if(GlobalState.getInstance().recordAdShowTime){
                    lastAdShownTime = new Date();
                } else {
                    lastAdShownTime = null;
                }
            }
        }
    }

    /**
     * Converts minutes to milliseconds, so 5 gives 300000; zero or negative values leave the old
     * wait time.
     */
    public static void setWaitTime(int minute){
        if(minute>0) {
            waitTimeMs = minute * 1000 * 60;

            StringBuilder sb = new StringBuilder();
            sb.append("newWaitTime=").append(minute).append("分钟");
            Functions.debugLog();
        }
    }

    /**
     * 开始广告过程中展示广告
     */
    void showAdvert(final AdvertVo.AdvertBitmap advt, final RTBAdvertResultVo result) {
        // An image that arrives after the page has closed is not shown, counted or recorded.
        if (isFinishing()) {
            return;
        }
        // At least seven bytes are needed because the header check below reads six. A missing
        // image shortens the close delay to 1000 ms and saves a text line under today's date in
        // the app file cache; any exception from that save is ignored.
        if (advt == null || advt.bytes == null || advt.bytes.length <= 6) {
            flipIntervalMs = 1000;
            try {
                String date = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
                AppFileCache.getInstance(DzhApplication.getAppInstance()).saveText(date, "PushAd", "不存在"+CODE_HOT_START_ADVERTISEMENT+"广告");
            } catch (Exception e) {
            }
        } else {
            // Only rotation adverts (no server result) raise the daily counter that onCreate
            // reads. If the stored date is today, 2 becomes 3; on a new day it restarts at 1 with
            // the new date.
            if(result==null){
                //记录当天展示次数
                AppPreferences.getInstance();
                SharedPreferences spPrivate = AppPreferences.getPrivatePreferences();
                int day = 0;
                int times = 0;
                String today = spPrivate.getString("today", "");
                String date = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.getDefault()).format(new Date());
                if (date.equals(today)) {
                    day = spPrivate.getInt("times", 0);
                    times = day + 1;
                    day = times;
                } else {
                    day = 1;
                }
                Functions.debugLog();
                SharedPreferences.Editor op = spPrivate.edit();
                op.putString("today", date).putInt("times", day)
                        .commit();
            }
            // Builds a string from the first six bytes; a "GIF" prefix selects GifDrawable and
            // anything else goes to BitmapFactory. If GIF decoding throws, the method returns
            // before the click, skip, countdown, record and reschedule steps, leaving the timer
            // set in onResume.
            String str = "";
            for (int i = 0; i < 6; i++) {
                str += (char) advt.bytes[i];
            }
            // The delay is chosen in order: 3000 ms by default, 5000 ms if closable, then
            // intervals seconds override both; closetype "1" with intervals "4" gives 4000 ms.
            flipIntervalMs = 3000;
            //如果是动态图按照动态图展示
            if (str.startsWith("GIF")) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(
                            advt.bytes);

                    adImage.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    return;
                }
            } else {
                Bitmap mBitmap = BitmapFactory.decodeByteArray(
                        advt.bytes, 0, advt.bytes.length);

                adImage.setImageBitmap(mBitmap);
            }
            //广告点击
            adImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(advt==null){
                        return;
                    }
                    String url = advt.advItem.callurl;
                    String appcode = advt.advItem.countid;
                    // Tapping acts only when callurl is non-empty and not "0"; otherwise the tap
                    // does nothing and the close timer keeps running.
                    if (url != null && !url.isEmpty() && !url.equals("0")) {
                        //第三方广告需要点击追踪
                        if ((advt.advData.displayType == AdvertVo.DisplayType.HY_DSY)
                                && result != null && result.clktracks != null) {
                            for (final String clickUrl : result.clktracks) {
                                AdvertLoader.sendClickTrack(clickUrl);
                            }
                        }
                        //先移除,再跳转
                        flipper.removeCallbacks(finishRunnable);
                        StockNavigator.openUrl(url,
                                AppRestoreAdvertScreen.this,
                                appcode);
                        // Click record with type 1 (the impression below uses 0); sourceType 1
                        // marks a HY_DSY advert.
                        AdvertRecord record = new AdvertRecord(
                                advt.advData.pcode,
                                advt.advItem.countid, (byte) 1);
                        if (advt.advData.displayType == AdvertVo.DisplayType.HY_DSY) {
                            record.sourceType = 1;
                        }
                        record.imageUrl = currentImageUrl;
                        Functions.sendAdvertRecord(record);
                        finish();
                    }
                }
            });

            AdvertVo.AdvertData data = advt.advData;
            //可关闭
            if (!data.closetype.equals("0")) {
                flipIntervalMs = 5000;
                skipView.setVisibility(View.VISIBLE);
                skipView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //先移除,再跳转
                        flipper.removeCallbacks(finishRunnable);
                        finish();
                    }
                });
            }
			/*解析倒计时*/
            if (TextUtils.isEmpty(data.intervals)||data.intervals.equals("0")) {

            } else {
                // Parsed as whole seconds. The runnable lowers the count each second and stops
                // when it reaches 0, so "3" displays 3, then 2, then 1.
                remainingSeconds = Integer.parseInt(data.intervals);
                flipIntervalMs = remainingSeconds*1000;
                skipTimeView.setVisibility(View.VISIBLE);
                skipTimeView.setText(data.intervals);
                skipTimeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        remainingSeconds--;
                        if(remainingSeconds==0){
                            return;
                        }
                        skipTimeView.setText(String.valueOf(remainingSeconds));
                        skipTimeView.postDelayed(this,1000);
                    }
                }, 1000);
            }

            // The impression is counted and recorded (type 0) only when the item has a countid,
            // which must parse as an int.
            if (!TextUtils.isEmpty(advt.advItem.countid)) {
                Functions.countStatistics(
                        String.valueOf(advt.advData.pcode),
                        Integer.parseInt(advt.advItem.countid));
                AdvertRecord record = new AdvertRecord(
                        advt.advData.pcode,
                        advt.advItem.countid, (byte) 0);
                if (advt.advData.displayType == AdvertVo.DisplayType.HY_DSY) {
                    record.sourceType = 1;
                }
                record.imageUrl = currentImageUrl;
                Functions.sendAdvertRecord(record);
            }
            // Moves the flipper to its next child once the image is set.
            flipper.showNext();
        }
        // Also reached for a missing image, so the page closes after the interval chosen above,
        // 1000 ms in that case.
        scheduleFinish();
    }
}
