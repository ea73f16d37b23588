/*
 * Maps the response to an ad request: a success flag, the returned ads, the cache time and two
 * further ints. The cache time and the two trailing ints are taken as they come.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

import java.util.List;

/**
 * 返回json对应的实体类
 */

public class ResponseJSON {
 /**是否获取广告成功*/
    public boolean success;
    /**广告数据*/
    public List<Ads> ad_data;
    /**广告缓存时长*/
    public int ad_cache_time;
    public int err_code;
    public int time_cost;

    @Override
    public String toString() {
        // ad_data is printed through the list's toString, which in turn calls each entry's
        // toString.
        return "ResponseJSON{" +
                "success=" + success +
                ", ad_data=" + ad_data +
                ", ad_cache_time=" + ad_cache_time +
                ", err_code=" + err_code +
                ", time_cost=" + time_cost +
                '}';
    }
}
