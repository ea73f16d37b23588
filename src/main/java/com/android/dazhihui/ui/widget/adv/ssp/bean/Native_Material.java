/*
 * Describes one native ad: its content (title, text, image and logo), where a click leads, the
 * monitor URL lists for each stage of the download or install flow, and the details of the app to
 * download. It implements Parcelable so it can be passed between Android components. writeToParcel
 * and the Parcel constructor must read and write the same fields in the same order. Parcel fields
 * are matched by position, so any field added to one side has to be added to the other at the same
 * place.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *原生物料-->广告物料
 */

public class Native_Material implements Parcelable {
    /**交互类型：1.无交互，2，打开网页，3.下载类广告*/
    public static final int INTERACTION_TYPE_NO_INTERACT=1;
    /**
     * Values for interaction_type.
     */
    public static final int INTERACTION_TYPE_SURFING=2;
    public static final int INTERACTION_TYPE_DOWNLOAD=3;

    /**素材类型：1--图片，2--图文，3--文本*/
    public static final int MATERIAL_TYPE_IMAGE = 1;
    /**
     * Values for material_type.
     */
    public static final int MATERIAL_TYPE_IMAGE_TEXT = 2;
    public static final int MATERIAL_TYPE_TEXT = 3;


    /**素材的唯一性id*/
    public  String id;
    /**交互类型*/
    public int interaction_type;
    /**1--图片，2--图文，3--文本*/
    public int material_type;
    /**广告标识*/
    public String adlogo;
    /**主标题*/
    public String title;
    /**描述*/
    public String description;
    /**图片地址*/
    public String image_url;
    /**图片尺寸*/
    public Size image_size;
    /**logo地址*/
    public String logo_url;
    /**logo尺寸*/
    public Size logo_size;
    /**跳转地址*/
    public String click_url;
    /**展示监测地址*/
    public List<String> impression_monitor_url;
    /**点击监测地址*/
    public List<String> click_monitor_url;
    /**开始下载*/
    public List<String> dstart_monitor_url;
    /**下载完成*/
    public List<String> dend_monitor_url;
    /**开始安装*/
    public List<String> istart_monitor_url;
    /**安装完成*/
    public List<String> iend_monitor_url;
    /**应用名称*/
    public String app_name;
    /**包名*/
    public String app_pkg;
    /**应用大小*/
    public String app_size;
    /**下载地址*/
    public String download_dest_url;

    public Native_Material() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. image_size and logo_size
     * are not part of the parcel, so an instance rebuilt here has both of them null.
     */
    protected Native_Material(Parcel in) {
        id = in.readString();
        interaction_type = in.readInt();
        material_type = in.readInt();
        adlogo = in.readString();
        title = in.readString();
        description = in.readString();
        image_url = in.readString();
        logo_url = in.readString();
        click_url = in.readString();
        // createStringArrayList returns null for a list that writeStringList wrote as null, so a
        // null monitor list stays null instead of becoming empty.
        impression_monitor_url = in.createStringArrayList();
        click_monitor_url = in.createStringArrayList();
        dstart_monitor_url = in.createStringArrayList();
        dend_monitor_url = in.createStringArrayList();
        istart_monitor_url = in.createStringArrayList();
        iend_monitor_url = in.createStringArrayList();
        app_name = in.readString();
        app_pkg = in.readString();
        app_size = in.readString();
        download_dest_url = in.readString();

    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<Native_Material> CREATOR = new Creator<Native_Material>() {
        @Override
        public Native_Material createFromParcel(Parcel in) {
            return new Native_Material(in);
        }

        @Override
        public Native_Material[] newArray(int size) {
            // Returns an array of nulls that the framework fills with instances.
            return new Native_Material[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, meaning the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The order is id, the two int types, six strings, the six monitor lists, then the four app
     * strings; it must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(interaction_type);
        dest.writeInt(material_type);
        dest.writeString(adlogo);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image_url);
        dest.writeString(logo_url);
        dest.writeString(click_url);
        dest.writeStringList(impression_monitor_url);
        dest.writeStringList(click_monitor_url);
        dest.writeStringList(dstart_monitor_url);
        dest.writeStringList(dend_monitor_url);
        dest.writeStringList(istart_monitor_url);
        dest.writeStringList(iend_monitor_url);
        dest.writeString(app_name);
        dest.writeString(app_pkg);
        dest.writeString(app_size);
        dest.writeString(download_dest_url);
    }

    @Override
    public String toString() {
        return "Native_Material{" +
                "id='" + id + '\'' +
                ", interaction_type=" + interaction_type +
                ", material_type=" + material_type +
                ", adlogo='" + adlogo + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", image_url='" + image_url + '\'' +
                ", image_size=" + image_size +
                ", logo_url='" + logo_url + '\'' +
                ", logo_size=" + logo_size +
                ", click_url='" + click_url + '\'' +
                ", impression_monitor_url=" + impression_monitor_url +
                ", click_monitor_url=" + click_monitor_url +
                ", dstart_monitor_url=" + dstart_monitor_url +
                ", dend_monitor_url=" + dend_monitor_url +
                ", istart_monitor_url=" + istart_monitor_url +
                ", iend_monitor_url=" + iend_monitor_url +
                ", app_name='" + app_name + '\'' +
                ", app_pkg='" + app_pkg + '\'' +
                ", app_size='" + app_size + '\'' +
                ", download_dest_url='" + download_dest_url + '\'' +
                '}';
    }
}
