/*
 * Keeps a per-user copy of display, chart-indicator, refresh, push and short-line alert settings
 * in step with a server. initDataStorage reads the current values from AppConfig2, AppSettings,
 * AppState, ShortThreadSwitches, preferences and the database into the shared mUserDataStorageVo
 * snapshot. getJsonString serializes that snapshot, and dataStoragePush sends it only when it
 * differs from the last synced string. A successful login posts a message to a main-thread
 * Handler, which requests a pull. handleResponse parses the reply, and when the server holds a
 * different version it replaces the snapshot and writes it back into the app through
 * updataDataStorage. Two preference entries carry the sync state between runs: the version number
 * under data_storage_name and the last synced string under data_storage_json_value.
 */
package com.android.dazhihui.ui.model.stock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.LoginStatusListener;
import com.android.dazhihui.ShortThreadSwitches;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.google.b.f;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Singleton that is also the listener for its own sync requests, so every reply to a push or pull
 * it sends comes back to handleResponse in this class.
 */
public class UserDataStorageManager implements ResponseListener {

    //发包数据中使用
    private static final int SYNC_DATA_STORAGE = 100;//登录后同步数据的消息标识
    /**
     * Action codes are written as the action byte of the request. handleResponse acts on a reply
     * only when the action echoed by the server and the ExtraObject.action attached to the request
     * both equal the same code.
     */
    public static final int DATA_STORAGE_ACTION_PUSH = 0;//上传用户信息行为
    public static final int DATA_STORAGE_ACTION_PULL = 1;//下载用户信息行为


    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile UserDataStorageManager s_Instance;

    /**
     * Activity that updataDataStorage asks to re-apply the skin and screen-on mode after pulled
     * settings are written. It is set from outside through setMcurrentActivity and may still be
     * null when a pull arrives.
     */
    private Activity mcurrentActivity;
    /**
     * Snapshot shared by every method. initDataStorage refills it from local settings,
     * handleResponse replaces it with a pulled copy, and getJsonString serializes whatever it
     * holds at the moment of the call.
     */
    private UserDataStorageVo mUserDataStorageVo;

    /**
     * Holds the most recent sync request; each call to dataStoragePullOrPush overwrites it.
     */
    private PacketRequest mResetRequest = null;


    private AppPreferences mPfMgr = AppPreferences.getInstance();
    private AppDatabase mDb;
    private Context mContext;

    /**
     * Attached to each request as its data so the reply handler can tell which action was sent.
     * subprotocol is always set to 101 and action to 0 for push or 1 for pull.
     */
    public static class ExtraObject {
        /**
         * 子协议
         */
        public int subprotocol;
        /**
         * 上传或下载行为
         */
        public int action;
    }

    /**
     * Private, so getInstance is the only way to create the manager. The snapshot is filled at
     * once, so getJsonString has data before any push. mHandler is a field initializer, so it is
     * already assigned when this body runs and the listener below can use it.
     */
    private UserDataStorageManager() {
        mDb = AppDatabase.getInstance();
        mContext = DzhApplication.getInstance().getApplicationContext();
        initDataStorage();
        //注册登录完成事件监听器
        UserManager.getInstance().addLoginListener(new LoginStatusListener() {

            @Override
            public void loginStatusChange(LoginStatus st) {
                // Only the END_LOGIN event with the user actually logged in triggers a pull;
                // failed logins and other status changes are ignored. The request goes through
                // mHandler, so it is sent from the main thread whichever thread raised the event.
                if(st == LoginStatus.END_LOGIN && UserManager.getInstance().isLogin()) {
                    //登录成功后，获取用户同步数据信息
                    Message message = mHandler.obtainMessage(SYNC_DATA_STORAGE);
                    message.obj = true;
                    mHandler.sendMessage(message);
                }
            }
        });
    }


    /**
     * Stores the activity that updataDataStorage refreshes. Callers should update it as screens
     * change so pulled skin and screen-on settings reach the visible activity.
     */
    public void setMcurrentActivity(Activity currentActivity) {
        this.mcurrentActivity = currentActivity;
    }

    /**
     * Overwrites the snapshot field by field with the current local settings. Fields not set here
     * keep whatever a previous pull left in them. Booleans become 1 or 0 because the snapshot
     * stores every flag as an int.
     */
    public void initDataStorage() {
        if (null == mUserDataStorageVo) {
            mUserDataStorageVo = new UserDataStorageVo();
        }
        /**
         * 皮肤
         */
        if (AppConfig2.getInstance().lookFace.code == 1) {
            // Skin is stored inverted relative to the look face code: code 1 becomes skin 0 and
            // any other code becomes 1. updataDataStorage maps skin 0 back to WHITE and saves 1
            // under dzh_look_face, so the value round-trips.
            mUserDataStorageVo.setSkin(0);
        } else {
            mUserDataStorageVo.setSkin(1);
        }
        /**
         * 屏幕常亮
         */
        mUserDataStorageVo.setScreenlighted(AppConfig2.getInstance().screenOnMode);

        /**
         * wifi下是否显示头像
         */
        mUserDataStorageVo.setWifishowheaderimage(mDb.getInt("show_user_avatar_by_wifi", 0));
        /**
         * 短线精灵开关
         */
        if (ShortThreadSwitches.getInstance().isEnabled()) {
            // Mirrors the master short-line switch. The individual short-line signal switches are
            // copied further down into getShortlinesetting.
            mUserDataStorageVo.setShortline(1);
        } else {
            mUserDataStorageVo.setShortline(0);
        }
        /**
         * 自选股是否显示最新
         */
        if (AppPreferences.getInstance().getBoolean("selfstock_show_latest", "selfstock_show_latest", true)) {
            // Defaults to showing the latest value when the preference was never saved, so a fresh
            // install syncs 1 here.
            mUserDataStorageVo.setIsshowstockhistory(1);
        } else {
            mUserDataStorageVo.setIsshowstockhistory(0);
        }
        /**
         * 自选股列表是否启用闪动
         */
        if (AppConfig2.getInstance().selfStockBgAnimate) {
            mUserDataStorageVo.setIsflash(1);
        } else {
            mUserDataStorageVo.setIsflash(0);
        }

        /**
         * 键盘加速设置
         */
        if (AppPreferences.getInstance().getBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), false)) {
            // The preference is keyed by the current user name, so the value read depends on who
            // is logged in when this runs.
            mUserDataStorageVo.setTenaccelerate(1);
        } else {
            mUserDataStorageVo.setTenaccelerate(0);
        }
        /**
         * 自选股高亮
         */
        if (AppConfig2.getInstance().selfStockHighLight) {
            mUserDataStorageVo.setSelfstockhigh(1);
        } else {
            mUserDataStorageVo.setSelfstockhigh(0);
        }

        /**
         * 专家模型开关
         */
        SharedPreferences preferences = mContext.getSharedPreferences("KChartSwitch", 0);
        // The SharedPreferences file KChartSwitch is opened with mode 0, which is
        // Context.MODE_PRIVATE. Every expert-model switch defaults to off (0) when it was never
        // saved.
        if (preferences.getBoolean("kchart_switch_chengben", false)) {
            mUserDataStorageVo.getVipsetting().zlcmzz = 1;
        } else {
            mUserDataStorageVo.getVipsetting().zlcmzz = 0;
        }
        if (preferences.getBoolean("kchart_switch_shuangtu", false)) {
            mUserDataStorageVo.getVipsetting().stzf = 1;
        } else {
            mUserDataStorageVo.getVipsetting().stzf = 0;
        }
        if (preferences.getBoolean("kchart_switch_dsignal", false)) {
            mUserDataStorageVo.getVipsetting().dxh = 1;
        } else {
            mUserDataStorageVo.getVipsetting().dxh = 0;
        }
        if (preferences.getBoolean("KCHART_PARAMS_NR_ON", false)) {
            mUserDataStorageVo.getVipsetting().jzjy = 1;
        } else {
            mUserDataStorageVo.getVipsetting().jzjy = 0;
        }
        if (preferences.getBoolean("KCHART_PARAMS_BDW_ON", false)) {
            mUserDataStorageVo.getVipsetting().bdw = 1;
        } else {
            mUserDataStorageVo.getVipsetting().bdw = 0;
        }
        if (preferences.getBoolean("KCHART_PARAMS_GC_ON", false)) {
            mUserDataStorageVo.getVipsetting().yttd = 1;
        } else {
            mUserDataStorageVo.getVipsetting().yttd = 0;
        }

        /**
         * 刷新设置
         */
        mUserDataStorageVo.getRefreshsetting().list = AppState.getInstance().listRefreshMode;
        // Refresh modes are copied unchanged as ints, with no 0/1 translation, and
        // updataDataStorage hands them back to AppState the same way.
        mUserDataStorageVo.getRefreshsetting().kline = AppState.getInstance().getKlineRefreshMode();
        mUserDataStorageVo.getRefreshsetting().mine = AppState.getInstance().getMineRefreshMode();

        /**
         * 推送设置
         */
        if (AppConfig2.getInstance().pushPriceAlert) {
            mUserDataStorageVo.getPushsetting().pricealert = 1;
        } else {
            mUserDataStorageVo.getPushsetting().pricealert = 0;
        }
        if (AppConfig2.getInstance().pushSelfStock) {
            mUserDataStorageVo.getPushsetting().selfstock = 1;
        } else {
            mUserDataStorageVo.getPushsetting().selfstock = 0;
        }
        if (AppConfig2.getInstance().pushCommonMsg) {
            mUserDataStorageVo.getPushsetting().commonmsg = 1;
        } else {
            mUserDataStorageVo.getPushsetting().commonmsg = 0;
        }
        if (AppConfig2.getInstance().pushStrategy) {
            mUserDataStorageVo.getPushsetting().strategy = 1;
        } else {
            mUserDataStorageVo.getPushsetting().strategy = 0;
        }

        // Translates the local ex-rights code into the synced code. Local 1 stays 1, local 0
        // becomes 2, and any other value becomes 0. updataDataStorage applies the inverse, so
        // local 0 becomes 2 and comes back as 0, and local 2 becomes 0 and comes back as 2.
        int val = StockVo.getExRights();
        if ((val == 1)) {
            val = 1;
        } else if (val == 0) {
            val = 2;
        } else {
            val = 0;
        }
        // Stored as adjprice; updataDataStorage reads it back through getAdjprice.
        mUserDataStorageVo.getKlinesetting().setAdjprice(val);
        /**
         * K线缺口
         */
        boolean gcFlag = mContext.getSharedPreferences("KChartSwitch", 0).getBoolean(
                "KCHART_PARAMS_QK_ON", false);
        // Reuses the same KChartSwitch preference file as the expert-model switches, read again
        // here for the gap flag.
        if (gcFlag) {
            mUserDataStorageVo.getKlinesetting().setBreach(1);
        } else {
            mUserDataStorageVo.getKlinesetting().setBreach(0);
        }
        /**
         * 时间分区线
         */
        if (AppSettings.getInstance().sectionLineOn) {
            mUserDataStorageVo.getKlinesetting().setSection(1);
        } else {
            mUserDataStorageVo.getKlinesetting().setSection(0);
        }
        /**
         * 科创板
         */
        if (AppSettings.getInstance().kechuangOn) {
            mUserDataStorageVo.getKlinesetting().kechuang = 1;
        } else {
            mUserDataStorageVo.getKlinesetting().kechuang = 0;
        }

        /**
         * 主图MA指标
         */
        if (AppSettings.getInstance().maShowOn) {
            mUserDataStorageVo.getKlinesetting().getMa().isshow = 1;
        } else {
            mUserDataStorageVo.getKlinesetting().getMa().isshow = 0;
        }
        // The MA parameters replace the contents of the snapshot's list as decimal strings. For
        // example, {5, 10, 20} becomes "5", "10", "20".
        intArrayToList(mUserDataStorageVo.getKlinesetting().getMa().value, AppSettings.getInstance().maParams);

        /**
         * 火箭发射、加速下跌
         */
        if (ShortThreadSwitches.getInstance().rocketLaunchSwitch) {
            mUserDataStorageVo.getShortlinesetting().rocketlaunch = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().rocketlaunch = 0;
        }
        if (ShortThreadSwitches.getInstance().accelerateFallSwitch) {
            mUserDataStorageVo.getShortlinesetting().acceleratefall = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().acceleratefall = 0;
        }
        /**
         * 大笔买入、大笔卖出
         */
        if (ShortThreadSwitches.getInstance().bigBuySwitch) {
            mUserDataStorageVo.getShortlinesetting().bigbuy = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().bigbuy = 0;
        }
        if (ShortThreadSwitches.getInstance().dbmcSwitch) {
            mUserDataStorageVo.getShortlinesetting().bigsell = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().bigsell = 0;
        }
        /**
         * 大单买入买出
         */
        if (ShortThreadSwitches.getInstance().bigBuyOrderSwitch) {
            mUserDataStorageVo.getShortlinesetting().bigbuyorder = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().bigbuyorder = 0;
        }
        if (ShortThreadSwitches.getInstance().ydmpSellSwitch) {
            mUserDataStorageVo.getShortlinesetting().bigsellorder = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().bigsellorder = 0;
        }
        /**
         * 有大买单，有大卖单
         */
        if (ShortThreadSwitches.getInstance().buyOrderDivSwitch) {
            mUserDataStorageVo.getShortlinesetting().buyorderdiv = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().buyorderdiv = 0;
        }
        if (ShortThreadSwitches.getInstance().sellOrderDivSwitch) {
            mUserDataStorageVo.getShortlinesetting().sellorderdiv = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().sellorderdiv = 0;
        }

        /**
         * 我的机构买入、卖出
         */
        if (ShortThreadSwitches.getInstance().mineOrgBuySwitch) {
            mUserDataStorageVo.getShortlinesetting().mineorgbuy = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().mineorgbuy = 0;
        }
        if (ShortThreadSwitches.getInstance().mineOrgSellSwitch) {
            mUserDataStorageVo.getShortlinesetting().mineorgsell = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().mineorgsell = 0;
        }

        /**
         * 机构买入与卖出
         */
        if (ShortThreadSwitches.getInstance().orgBuySwitch) {
            mUserDataStorageVo.getShortlinesetting().orgbuy = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().orgbuy = 0;
        }
        if (ShortThreadSwitches.getInstance().orgSellSwitch) {
            mUserDataStorageVo.getShortlinesetting().orgsell = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().orgsell = 0;
        }
        /**
         * 连续涨停，涨停开板
         */
        if (ShortThreadSwitches.getInstance().getLimitUpSwitch) {
            mUserDataStorageVo.getShortlinesetting().getlimitup = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().getlimitup = 0;
        }
        if (ShortThreadSwitches.getInstance().openLimitUpSwitch) {
            mUserDataStorageVo.getShortlinesetting().openlimitup = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().openlimitup = 0;
        }

        //Push，Pull
        if (ShortThreadSwitches.getInstance().pullIndexSwitch) {
            mUserDataStorageVo.getShortlinesetting().pullindex = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().pullindex = 0;
        }
        if (ShortThreadSwitches.getInstance().pushIndexSwitch) {
            mUserDataStorageVo.getShortlinesetting().pushindex = 1;
        } else {
            mUserDataStorageVo.getShortlinesetting().pushindex = 0;
        }

        //副图指标
        String[] names = AppSettings.getInstance().indicatorNames;//副图名称
        // The show flag of each indicator is read from the same position as its name, so this
        // flags array must be at least as long as names.
        byte[] hint = AppSettings.getInstance().getIndicatorShowFlags();
        // Each sub-chart indicator is looked up by name, and only its first occurrence is used.
        // Its position is saved as index so a pull can rebuild the order. An indicator absent from
        // names keeps its previous snapshot values.
        for (int i_8 = 0 ; i_8 < names.length; i_8++) {
            if (names[i_8].equals("VOL")) {
                mUserDataStorageVo.getKlinesetting().getVol().isshow = hint[i_8];
                mUserDataStorageVo.getKlinesetting().getVol().index = i_8;
                intArrayToList(mUserDataStorageVo.getKlinesetting().getVol().value, AppSettings.getInstance().volParams);
                break;
            }
        }
        for (int i_9 = 0 ; i_9 < names.length; i_9++) {
            if (names[i_9].equals("MACD")) {
                mUserDataStorageVo.getKlinesetting().getMacd().isshow = hint[i_9];
                mUserDataStorageVo.getKlinesetting().getMacd().index = i_9;
                // MACD parameters are stored as three strings: positions 0, 1 and 2 of macdParams
                // go to shortX, longX and mvalue. updataDataStorage parses them back in the same
                // order.
                mUserDataStorageVo.getKlinesetting().getMacd().shortX = AppSettings.getInstance().macdParams[0] + "";
                mUserDataStorageVo.getKlinesetting().getMacd().longX = AppSettings.getInstance().macdParams[1] + "";
                mUserDataStorageVo.getKlinesetting().getMacd().mvalue = AppSettings.getInstance().macdParams[2] + "";
                break;
            }
        }
        for (int i_10 = 0 ; i_10 < names.length; i_10++) {
            if (names[i_10].equals("KDJ")) {
                mUserDataStorageVo.getKlinesetting().getKdj().isshow = hint[i_10];
                mUserDataStorageVo.getKlinesetting().getKdj().index = i_10;
                intArrayToList(mUserDataStorageVo.getKlinesetting().getKdj().value, AppSettings.getInstance().kdjParams);
                break;
            }
        }
        for (int i_11 = 0 ; i_11 < names.length; i_11++) {
            if (names[i_11].equals("RSI")) {
                mUserDataStorageVo.getKlinesetting().getRsi().isshow = hint[i_11];
                mUserDataStorageVo.getKlinesetting().getRsi().index = i_11;
                intArrayToList(mUserDataStorageVo.getKlinesetting().getRsi().value, AppSettings.getInstance().rsiParams);
                break;
            }
        }
        for (int i_12 = 0 ; i_12 < names.length; i_12++) {
            if (names[i_12].equals("BIAS")) {
                mUserDataStorageVo.getKlinesetting().getBias().isshow = hint[i_12];
                mUserDataStorageVo.getKlinesetting().getBias().index = i_12;
                intArrayToList(mUserDataStorageVo.getKlinesetting().getBias().value, AppSettings.getInstance().biasParams);
                break;
            }
        }
        for (int i_13 = 0 ; i_13 < names.length; i_13++) {
            if (names[i_13].equals("CCI")) {
                mUserDataStorageVo.getKlinesetting().getCci().isshow = hint[i_13];
                mUserDataStorageVo.getKlinesetting().getCci().index = i_13;
                // Only the first CCI parameter is synced. The W&R loop below likewise syncs only
                // wrParams[0].
                mUserDataStorageVo.getKlinesetting().getCci().value = AppSettings.getInstance().cciParams[0] + "";
                break;
            }
        }
        for (int i_14 = 0 ; i_14 < names.length; i_14++) {
            if (names[i_14].equals("W&R")) {
                mUserDataStorageVo.getKlinesetting().getWr().isshow = hint[i_14];
                mUserDataStorageVo.getKlinesetting().getWr().index = i_14;
                mUserDataStorageVo.getKlinesetting().getWr().value = AppSettings.getInstance().wrParams[0] + "";
                break;
            }
        }
        for (int i_15 = 0 ; i_15 < names.length; i_15++) {
            if (names[i_15].equals("BOLL")) {
                mUserDataStorageVo.getKlinesetting().getBoll().isshow = hint[i_15];
                mUserDataStorageVo.getKlinesetting().getBoll().index = i_15;
                // BOLL keeps two parameters: position 0 goes to standarddev and position 1 to
                // width, and updataDataStorage reads them back in that order.
                mUserDataStorageVo.getKlinesetting().getBoll().standarddev = AppSettings.getInstance().bollParams[0] + "";
                mUserDataStorageVo.getKlinesetting().getBoll().width = AppSettings.getInstance().bollParams[1] + "";
                break;
            }
        }
        for (int i_16 = 0 ; i_16 < names.length; i_16++) {
            if (names[i_16].equals("DMA")) {
                mUserDataStorageVo.getKlinesetting().getDma().isshow = hint[i_16];
                mUserDataStorageVo.getKlinesetting().getDma().index = i_16;
                mUserDataStorageVo.getKlinesetting().getDma().shortX = AppSettings.getInstance().dmaParams[0] + "";
                mUserDataStorageVo.getKlinesetting().getDma().longX = AppSettings.getInstance().dmaParams[1] + "";
                mUserDataStorageVo.getKlinesetting().getDma().mvalue = AppSettings.getInstance().dmaParams[2] + "";
                break;
            }
        }
    }

    /**
     * Applies the snapshot to the running app, the reverse of initDataStorage. It runs after a
     * pull replaces mUserDataStorageVo and does nothing while the snapshot is null. A flag equal
     * to 1 means on and any other value means off.
     */
    public void updataDataStorage(){
        if (null != mUserDataStorageVo) {
            /**
             * app皮肤
             */
            if (mUserDataStorageVo.getSkin() == 0) {
                // Skin 0 selects WHITE and is saved as 1; any other skin selects BLACK and is
                // saved as 0. This is the inverse of the mapping in initDataStorage.
                AppConfig2.getInstance().lookFace = LookFace.WHITE;
                mDb.saveInt("dzh_look_face", 1);
                mDb.releaseResources();
            } else{
                AppConfig2.getInstance().lookFace = LookFace.BLACK;
                mDb.saveInt("dzh_look_face", 0);
                mDb.releaseResources();
            }
            //设置基类的皮肤
            if (null != mcurrentActivity && mcurrentActivity instanceof BaseActivity){
                // Only the current activity, and only when it is a BaseActivity, is asked to
                // redraw with the new skin right away.
                BaseActivity baseActivity = (BaseActivity) mcurrentActivity;
                baseActivity.setLookFace();
            }

            /**
             * 屏幕常亮
             */
            AppConfig2.getInstance().screenOnMode = mUserDataStorageVo.getScreenlighted();
            // The pulled screen-on mode is saved to the database and then applied to the current
            // activity.
            mDb.saveInt("SCREEN_ON_OR_OFF", AppConfig2.getInstance().screenOnMode);
            mDb.releaseResources();
            AppConfig2.getInstance().applyScreenOn(mcurrentActivity);

            /**
             * wifi下是否显示头像
             */
            mDb.saveInt("show_user_avatar_by_wifi", mUserDataStorageVo.getWifishowheaderimage());
            mDb.releaseResources();

            /**
             * 短线精灵开关
             */
            if (mUserDataStorageVo.getShortline() == 1) {
                // 1 enables the master short-line switch and any other value disables it.
                ShortThreadSwitches.getInstance().setEnabled(true);
            } else {
                ShortThreadSwitches.getInstance().setEnabled(false);
            }
            /**
             * 自选股是否显示最新
             */
            if (mUserDataStorageVo.getIsshowstockhistory() == 1) {
                AppPreferences.getInstance().putBoolean("selfstock_show_latest", "selfstock_show_latest", true);
            } else {
                AppPreferences.getInstance().putBoolean("selfstock_show_latest", "selfstock_show_latest", false);
            }
            /**
             * 自选股列表是否启用闪动
             */
            if (mUserDataStorageVo.getIsflash() == 1) {
                AppConfig2.getInstance().selfStockBgAnimate = true;
            } else {
                AppConfig2.getInstance().selfStockBgAnimate = false;
            }
            // The raw int is saved, so a value other than 0 or 1 is stored as is, while the
            // in-memory flag above is false.
            mDb.saveInt("SELF_STOCK_BG_ANIMATE", mUserDataStorageVo.getIsflash());
            mDb.releaseResources();
            /**
             * 键盘加速设置
             */
            if (mUserDataStorageVo.getTenaccelerate() == 1) {
                // The per-user key uses the name of whoever is logged in when the reply arrives.
                AppPreferences.getInstance().putBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), true);
            } else {
                AppPreferences.getInstance().putBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), false);
            }
            /**
             * 自选股高亮
             */
            if (mUserDataStorageVo.getSelfstockhigh() == 1) {
                AppConfig2.getInstance().selfStockHighLight = true;
                mDb.saveInt("SELF_STOCK_HIGH_LIGHT", 1);
                mDb.releaseResources();
            } else {
                AppConfig2.getInstance().selfStockHighLight = false;
                mDb.saveInt("SELF_STOCK_HIGH_LIGHT", 0);
                mDb.releaseResources();
            }

            /**
             * 专家模型
             */
            if (mUserDataStorageVo.getVipsetting().zlcmzz == 1) {
                // Each expert-model flag goes through an AppSettings setter, matching the
                // KChartSwitch keys that initDataStorage read.
                AppSettings.getInstance().setChengbenSwitch(true);
            } else {
                AppSettings.getInstance().setChengbenSwitch(false);
            }
            if (mUserDataStorageVo.getVipsetting().stzf == 1) {
                AppSettings.getInstance().setShuangtuSwitch(true);
            } else {
                AppSettings.getInstance().setShuangtuSwitch(false);
            }
            if (mUserDataStorageVo.getVipsetting().dxh == 1) {
                AppSettings.getInstance().setDsignalSwitch(true);
            } else {
                AppSettings.getInstance().setDsignalSwitch(false);
            }
            if (mUserDataStorageVo.getVipsetting().jzjy == 1) {
                AppSettings.getInstance().setNrSwitch(true);
            } else {
                AppSettings.getInstance().setNrSwitch(false);
            }
            if (mUserDataStorageVo.getVipsetting().bdw == 1) {
                AppSettings.getInstance().setBdwSwitch(true);
            } else {
                AppSettings.getInstance().setBdwSwitch(false);
            }
            if (mUserDataStorageVo.getVipsetting().yttd == 1) {
                AppSettings.getInstance().setGcSwitch(true);
            } else {
                AppSettings.getInstance().setGcSwitch(false);
            }

            /**
             * 刷新设置
             */
            AppState.getInstance().setListRefreshMode(mUserDataStorageVo.getRefreshsetting().list);
            // The refresh modes read in initDataStorage are handed back to AppState unchanged.
            AppState.getInstance().setKlineRefreshMode(mUserDataStorageVo.getRefreshsetting().kline);
            AppState.getInstance().setMineRefreshMode(mUserDataStorageVo.getRefreshsetting().mine);
            /**
             * 推送设置
             */
            if (mUserDataStorageVo.getPushsetting().pricealert == 1) {
                AppConfig2.getInstance().setPushPriceAlert(true);
            } else {
                AppConfig2.getInstance().setPushPriceAlert(false);
            }
            if (mUserDataStorageVo.getPushsetting().selfstock == 1) {
                AppConfig2.getInstance().setPushSelfStock(true);
            } else {
                AppConfig2.getInstance().setPushSelfStock(false);
            }
            if (mUserDataStorageVo.getPushsetting().commonmsg == 1) {
                AppConfig2.getInstance().setPushCommonMsg(true);
            } else {
                AppConfig2.getInstance().setPushCommonMsg(false);
            }
            if (mUserDataStorageVo.getPushsetting().strategy == 1) {
                AppConfig2.getInstance().setPushStrategy(true);
            } else {
                AppConfig2.getInstance().setPushStrategy(false);
            }
            /**
             * 复权方式
             */
            int val = 2;
            // Inverse of the mapping in initDataStorage: synced 1 becomes 1, synced 2 becomes 0,
            // and any other value, including 0, keeps the default 2.
            if (mUserDataStorageVo.getKlinesetting().getAdjprice() == 1) {
                val = 1;
            } else if (mUserDataStorageVo.getKlinesetting().getAdjprice() == 2) {
                val = 0;
            }
            StockVo.setExRights(val);
            /**
             * K线缺口
             */
            if (mUserDataStorageVo.getKlinesetting().getBreach() == 1) {
                AppSettings.getInstance().setQkSwitch(true);
            } else {
                AppSettings.getInstance().setQkSwitch(false);
            }
            /**
             * 时间分区横线
             */
            if (mUserDataStorageVo.getKlinesetting().getSection() == 1) {
                AppSettings.getInstance().setSectionLineOn(true);
            } else {
                AppSettings.getInstance().setSectionLineOn(false);
            }

            /**
             * 主图MA指标
             */
            if (mUserDataStorageVo.getKlinesetting().getMa().isshow == 1) {
                AppSettings.getInstance().setMaShowOn(true);
            } else {
                AppSettings.getInstance().setMaShowOn(false);
            }
            /**
             * 主图指标
             */
            AppSettings.getInstance().setMaParams(intListToArray(mUserDataStorageVo.getKlinesetting().getMa().value));

            /**
             * 大单买入买出
             */
            if (mUserDataStorageVo.getShortlinesetting().bigbuyorder == 1) {
                ShortThreadSwitches.getInstance().setBigBuyOrderSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setBigBuyOrderSwitch(false);
            }
            if (mUserDataStorageVo.getShortlinesetting().bigsellorder == 1) {
                ShortThreadSwitches.getInstance().setBigSellOrderSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setBigSellOrderSwitch(false);
            }
            /**
             * 有大买单，有大卖单
             */
            if (mUserDataStorageVo.getShortlinesetting().buyorderdiv == 1) {
                ShortThreadSwitches.getInstance().setBuyOrderDivSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setBuyOrderDivSwitch(false);
            }
            if (mUserDataStorageVo.getShortlinesetting().sellorderdiv == 1) {
                ShortThreadSwitches.getInstance().setSellOrderDivSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setSellOrderDivSwitch(false);
            }

            /**
             * 我的机构买入、卖出
             */
            if (mUserDataStorageVo.getShortlinesetting().mineorgbuy == 1) {
                ShortThreadSwitches.getInstance().setMineOrgBuySwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setMineOrgBuySwitch(false);
            }
            if (mUserDataStorageVo.getShortlinesetting().mineorgsell == 1) {
                ShortThreadSwitches.getInstance().setMineOrgSellSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setMineOrgSellSwitch(false);
            }

            /**
             * 机构买入与卖出
             */
            if (mUserDataStorageVo.getShortlinesetting().orgbuy == 1) {
                ShortThreadSwitches.getInstance().setOrgBuySwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setOrgBuySwitch(false);
            }
            if (mUserDataStorageVo.getShortlinesetting().orgsell == 1) {
                ShortThreadSwitches.getInstance().setOrgSellSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setOrgSellSwitch(false);
            }

            /**
             * 连续涨停，涨停开板
             */
            if (mUserDataStorageVo.getShortlinesetting().getlimitup == 1) {
                ShortThreadSwitches.getInstance().setGetLimitUpSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setGetLimitUpSwitch(false);
            }
            if (mUserDataStorageVo.getShortlinesetting().openlimitup == 1) {
                ShortThreadSwitches.getInstance().setOpenLimitUpSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setOpenLimitUpSwitch(false);
            }

            //Push，Pull
            if (mUserDataStorageVo.getShortlinesetting().pullindex == 1) {
                ShortThreadSwitches.getInstance().setPullIndexSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setPullIndexSwitch(false);
            }

            if (mUserDataStorageVo.getShortlinesetting().pushindex == 1) {
                ShortThreadSwitches.getInstance().setPushIndexSwitch(true);
            } else {
                ShortThreadSwitches.getInstance().setPushIndexSwitch(false);
            }

            //副图指标
            String[] names = AppSettings.getInstance().indicatorNames;//副图名称
            // The indicator order is rebuilt into new arrays sized to the current names list. Each
            // indicator is placed at its synced index, so any slot still null afterwards means the
            // synced layout does not fit this list.
            String[] names1 = new String[names.length];
            byte[] hint1 = new byte[names.length];

            // An indicator whose synced index is at or past the current length is skipped
            // entirely, including its parameters.
            int indexNumber = mUserDataStorageVo.getKlinesetting().getVol().index;
            if (indexNumber < names1.length) {
                hint1[indexNumber] = (byte) mUserDataStorageVo.getKlinesetting().getVol().isshow;
                names1[indexNumber] = "VOL";
                // Parameters are parsed with Integer.valueOf. A non-numeric entry throws
                // NumberFormatException, which ends this method with the remaining settings
                // unapplied and is caught and printed in handleResponse.
                AppSettings.getInstance().setVolParams(intListToArray(mUserDataStorageVo.getKlinesetting().getVol().value));
            }

            indexNumber = mUserDataStorageVo.getKlinesetting().getMacd().index;
            if (indexNumber < names1.length) {
                hint1[indexNumber] = (byte) mUserDataStorageVo.getKlinesetting().getMacd().isshow;
                names1[indexNumber] = "MACD";
                // The three MACD strings are parsed back in the order shortX, longX, mvalue,
                // matching how initDataStorage wrote them.
                int[] runtimData = {Integer.valueOf(mUserDataStorageVo.getKlinesetting().getMacd().shortX),
                        Integer.valueOf(mUserDataStorageVo.getKlinesetting().getMacd().longX),
                        Integer.valueOf(mUserDataStorageVo.getKlinesetting().getMacd().mvalue)};
                AppSettings.getInstance().setMacdParams(runtimData);
            }

            indexNumber = mUserDataStorageVo.getKlinesetting().getKdj().index;
            if (indexNumber < names1.length) {
                hint1[indexNumber] = (byte) mUserDataStorageVo.getKlinesetting().getKdj().isshow;
                names1[indexNumber] = "KDJ";
                AppSettings.getInstance().setKdjParams(intListToArray(mUserDataStorageVo.getKlinesetting().getKdj().value));
            }

            indexNumber = mUserDataStorageVo.getKlinesetting().getRsi().index;
            if (indexNumber < names1.length) {
                hint1[indexNumber] = (byte) mUserDataStorageVo.getKlinesetting().getRsi().isshow;
                names1[indexNumber] = "RSI";
                AppSettings.getInstance().setRsiParams(intListToArray(mUserDataStorageVo.getKlinesetting().getRsi().value));
            }

            indexNumber = mUserDataStorageVo.getKlinesetting().getBias().index;
            if (indexNumber < names1.length) {
                hint1[indexNumber] = (byte) mUserDataStorageVo.getKlinesetting().getBias().isshow;
                names1[indexNumber] = "BIAS";
                AppSettings.getInstance().setBiasParams(intListToArray(mUserDataStorageVo.getKlinesetting().getBias().value));
            }

            indexNumber = mUserDataStorageVo.getKlinesetting().getCci().index;
            if (indexNumber < names1.length) {
                hint1[indexNumber] = (byte) mUserDataStorageVo.getKlinesetting().getCci().isshow;
                names1[indexNumber] = "CCI";
                int[] runtimData = {Integer.valueOf(mUserDataStorageVo.getKlinesetting().getCci().value)};
                AppSettings.getInstance().setCciParams(runtimData);
            }

            indexNumber = mUserDataStorageVo.getKlinesetting().getWr().index;
            if (indexNumber < names1.length) {
                hint1[indexNumber] = (byte) mUserDataStorageVo.getKlinesetting().getWr().isshow;
                names1[indexNumber] = "W&R";
                // Only the first W&R value is synced, so the second element of the array comes
                // from AppSettings.wrExtraParam.
                int[] runtimData = {Integer.valueOf(mUserDataStorageVo.getKlinesetting().getWr().value), AppSettings.wrExtraParam};
                AppSettings.getInstance().setWrParams(runtimData);
            }

            indexNumber = mUserDataStorageVo.getKlinesetting().getBoll().index;
            if (indexNumber < names1.length) {
                hint1[indexNumber] = (byte) mUserDataStorageVo.getKlinesetting().getBoll().isshow;
                names1[indexNumber] = "BOLL";
                int[] runtimData = {Integer.valueOf(mUserDataStorageVo.getKlinesetting().getBoll().standarddev),
                        Integer.valueOf(mUserDataStorageVo.getKlinesetting().getBoll().width)};
                AppSettings.getInstance().setBollParams(runtimData);
            }

            indexNumber = mUserDataStorageVo.getKlinesetting().getDma().index;
            if (indexNumber < names1.length) {
                hint1[indexNumber] = (byte) mUserDataStorageVo.getKlinesetting().getDma().isshow;
                names1[indexNumber] = "DMA";
                int[] runtimData = {Integer.valueOf(mUserDataStorageVo.getKlinesetting().getDma().shortX),
                        Integer.valueOf(mUserDataStorageVo.getKlinesetting().getDma().longX),
                        Integer.valueOf(mUserDataStorageVo.getKlinesetting().getDma().mvalue)};
                AppSettings.getInstance().setDmaParams(runtimData);
            }

            // The layout is applied only when every slot is filled. For example, with eight
            // current names and the eight indicators at indices 0 to 7, names and flags are
            // replaced. If two indicators share an index, or names has nine entries, a slot stays
            // null and the old order is kept, while parameters already applied stay applied.
            boolean complete = true;
            for (String n : names1) {
                if (n == null) {
                    complete = false;
                }
            }
            if (complete) {
                AppSettings.getInstance().setIndicatorNames(names1);
                AppSettings.getInstance().setIndicatorShowFlags(hint1);
            }
        }
    }

    /**
     * Double-checked lazy creation: the unsynchronized check avoids locking once the instance
     * exists, and the second check inside the lock stops two threads from both constructing it.
     */
    public static UserDataStorageManager getInstance() {
        if (s_Instance == null) {
            synchronized (UserDataStorageManager.class) {
                if (s_Instance == null) {
                    s_Instance = new UserDataStorageManager();
                }
            }
        }
        return s_Instance;
    }

    //发送请求
    public void dataStoragePush() {
        // Uploads local changes only for a logged-in user. The snapshot is refreshed first, then
        // its serialized form is compared with the string saved after the last successful push or
        // pull, so an unchanged snapshot sends no request.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        initDataStorage();
        String json = mPfMgr.getString("data_storage_json_value", "data_storage_json_value");

        if (!json.equals(getJsonString())) {
            dataStoragePullOrPush(DATA_STORAGE_ACTION_PUSH);
        }

    }

    //上传或下载用户同步数据
    private void dataStoragePullOrPush(int action) {
        // Builds and sends one sync request. The reply goes to handleResponse because this object
        // is set as the listener.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        PacketWriter root = null;
        PacketWriter subdata = null;
        // Layout: an outer packet of type 3013 whose first byte is 3, wrapping subpacket 101. The
        // subpacket holds the user name, an empty string, the action byte, the stored version
        // number and, for a push only, the serialized snapshot.
        root = new PacketWriter(3013);
        root.writeByte(3);
        subdata = new PacketWriter(101);
        subdata.writeString(UserManager.getInstance().getUserName());
        subdata.writeString("");
        subdata.writeByte(action);
        // The version number is the one the last successful push or pull reply saved under
        // data_storage_name.
        subdata.writeLong(mPfMgr.getLong("data_storage_name", "data_storage_name"));
        if (action == DATA_STORAGE_ACTION_PUSH) {
            subdata.writeString(getJsonString());
        }
        root.writeSubPacket(subdata);

        // The request is kept in mResetRequest and carries an ExtraObject, so handleResponse can
        // check the action it was sent with.
        mResetRequest = new PacketRequest(root);
        mResetRequest.setMode(PacketRequest.SendMode.FULL);
        ExtraObject object = new ExtraObject();
        object.subprotocol = 101;
        object.action = action;
        mResetRequest.data = object;
        mResetRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(mResetRequest);
    }

    /**
     * Serializes the current snapshot to a string. It builds a serializer from com.google.b.g
     * after setting its field a to true, and passes the full generic Type of UserDataStorageVo,
     * taken from an anonymous subclass. dataStoragePush and the push reply both use this method,
     * so the strings they compare and save are produced the same way.
     */
    public String getJsonString() {
        com.google.b.g gson = new com.google.b.g();
        gson.a = true;
        f gsonBuilder = gson.a();
        Type t = new com.google.b.c.a_2<UserDataStorageVo>() {
        }.getType();
        String jsonStr = gsonBuilder.a(mUserDataStorageVo, t);
        return jsonStr;
    }

    /**
     * A timed-out sync is dropped without a retry. The stored version and string stay unchanged,
     * so a later dataStoragePush still sees the difference and sends again.
     */
    @Override
    public void handleTimeout(RequestHandle handle) {

    }

    /**
     * Handles both push and pull replies, which share outer type 3013 and subprotocol 101. Replies
     * of any other type are ignored, and so are null bodies.
     */
    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        ResponsePacket.ResponseBody responseBody = ((ResponsePacket) response).body;
        if (responseBody == null) {
            return;
        }
        if (responseBody.type == 3013) {
            try {
                PacketReader packetReader = new PacketReader(responseBody.data);
                // Replies whose first byte is not 2 are ignored. The subprotocol short follows,
                // then two more shorts that are read only to skip them.
                if (packetReader.readByte() == 2) {
                    int subProto = packetReader.readShort();
                    packetReader.readShort();
                    packetReader.readShort();
                    if (subProto == 101) {
                        int errorno = packetReader.readByte();
                        int action = packetReader.readByte();
                        String verify;
                        // Error code 0 means success. The reply is then acted on only when its
                        // action byte equals the action stored in the request's ExtraObject.
                        if (errorno == 0) {
                            ExtraObject object = null;
                            if((object = (ExtraObject) handle.getData()) != null) {
                                // Pull reply: its version is compared with the locally stored one,
                                // and the settings are read only when the two differ.
                                if (object.action == 1 && action == 1) {
                                    long versonumber = packetReader.readLong();
                                    // 服务端版本与本地不同时才更新本地设置
                                    if (versonumber != mPfMgr.getLong("data_storage_name", "data_storage_name")){
                                        verify = packetReader.readString();
                                        // An empty settings string leaves the snapshot and app
                                        // untouched, but the new version is still stored below.
                                        if(!TextUtils.isEmpty(verify)){
                                            f gson = new f();
                                            mUserDataStorageVo = gson.a(verify, UserDataStorageVo.class);
                                            updataDataStorage();
                                            mPfMgr.putString("data_storage_json_value", "data_storage_json_value", verify);
                                        }
                                        // The version is saved after the settings are applied. If
                                        // updataDataStorage throws, this line is skipped and the
                                        // next pull retries with the old version.
                                        mPfMgr.putLong("data_storage_name", "data_storage_name", versonumber);
                                    }
                                } else if (object.action == 0 && action == 0) {
                                    // Push reply: the server's new version is stored, along with
                                    // the current serialization, so dataStoragePush will not
                                    // resend the same snapshot.
                                    mPfMgr.putLong("data_storage_name", "data_storage_name", packetReader.readLong());
                                    mPfMgr.putString("data_storage_json_value", "data_storage_json_value", getJsonString());
                                }
                            }
                        } else {
                            // Error code 4 answers the reply by requesting a pull, which then
                            // replaces local settings if the versions differ. Every other nonzero
                            // code is ignored.
                            if (errorno == 4) {
                                dataStoragePullOrPush(DATA_STORAGE_ACTION_PULL);
                            }
                        }
                    }
                }
                // close is reached only when no exception was thrown above.
                packetReader.close();
            } catch (Exception e) {
                // Any exception, including a failed number parse inside updataDataStorage, ends
                // handling with the stack trace printed. Values after that point are not stored.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void netException(RequestHandle handle, Exception e) {

    }


    /**
     * @param list 非空列表，会被清空后重新填充
     * @param runtimData 要写入列表的参数
     */
    private List<String> intArrayToList(List<String> list, int[] runtimData) {
        // Clears the list and refills it with each int as a decimal string, then returns the same
        // list. For example, {9, 3, 3} gives "9", "3", "3", and an empty array leaves the list
        // empty.
        list.clear();
        for (int c : runtimData) {
            list.add(String.valueOf(c));
        }
        return list;
    }

    /**
     * @param list 非空列表
     */
    private int[] intListToArray(List<String> list) {
        // Parses each string with Integer.valueOf into an array of the same size. For example,
        // "12", "26" gives {12, 26} and an empty list gives an empty array. A non-numeric entry
        // throws NumberFormatException.
        int[] data = new int[list.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = Integer.valueOf(list.get(i));
        }
        return data;
    }

    //处理登录后同步用户数据库消息
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main Looper, so the pull started after login is always sent from the main
        // thread.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SYNC_DATA_STORAGE:
                    // A login-triggered sync always starts with a pull; local changes are uploaded
                    // only through dataStoragePush.
                    dataStoragePullOrPush(UserDataStorageManager.DATA_STORAGE_ACTION_PULL);
                    break;

                default:
                    break;
            }
        }
    };

}
