/*
 * Holds the shared constants for ad requests: five application ids, the version that client
 * objects report by default, and the fixed sizes used for banners and icons.
 */
package com.android.dazhihui.ui.widget.adv.ssp.config;

import com.android.dazhihui.ui.widget.adv.ssp.bean.Size;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Version;

/**
 * 配置广告的一些数据,例如广告位id,广告尺寸等
 */

public abstract class AdConfig {
    //APPKEY
    public static final String APP_ID_1="APP_ID_PLACEHOLDER_1";
    /**
     * These ids are plain string constants; no value is derived from them here.
     */
    public static final String APP_ID_2="APP_ID_PLACEHOLDER_2";
    public static final String APP_ID_3="APP_ID_PLACEHOLDER_3";
    public static final String APP_ID_4="APP_ID_PLACEHOLDER_4";
    public static final String APP_ID_5="APP_ID_PLACEHOLDER_5";
    //sdk版本
    public static final Version SDK_VERSION = new Version(1, 2, 1);
    //横幅尺寸
    public static final Size BANNER_SIZE = new Size(640, 220);
    //图标尺寸
    public static final Size ICON_SIZE = new Size(228, 150);


}
