/*
 * Holds one ad entry from a response. material_type chooses which payload is meant: 1 points to
 * html_snippet, and 2 points to native_material, which is parcelable and carries the display and
 * tracking data.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 *
 * 在response中包含广告的实体类
 */

public class Ads {
    /**
     * 1.html化素材物料
     */
    public static final int METERIAL_TYPE_HTML = 1;
    /**
     * 2.原生广告
     */
    public static final int METERIAL_TYPE_NATIVE = 2;

    /**
     * 广告位标识id
     */
    public String adslot;
    /**
     * 素材类型 1--html化素材物料 2--原生广告
     */
    public int material_type;
    /**
     * 素材来源
     */
    public int ad_src;
    /**
     * html化素材物料
     */
    public String html_snippet;
    /**
     * 原生广告素材
     */
    public Native_Material native_material;
    @Override
    public String toString() {
        // The nested native_material is printed through its own toString, so the output lists
        // every material field as well.
        return "Ads{" +
                "adslot='" + adslot + '\'' +
                ", material_type=" + material_type +
                ", ad_src=" + ad_src +
                ", html_snippet='" + html_snippet + '\'' +
                ", native_material=" + native_material +
                '}';
    }
}
