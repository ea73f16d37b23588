/*
 * Holds one branch entry, its name and code, as RegionParser builds it from a yyb_name/yyb_code
 * pair, and is Parcelable so it can travel inside a RegionZone's item list. writeToParcel and the
 * Parcel constructor must keep the same order, name then code, or the fields come back swapped.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.os.Parcel;
import android.os.Parcelable;

public class RegionItem implements Parcelable {
    public String yybName;
    public String yybCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.yybName);
        dest.writeString(this.yybCode);
    }

    public RegionItem() {
    }

    protected RegionItem(Parcel in) {
        this.yybName = in.readString();
        this.yybCode = in.readString();
    }

    public static final Parcelable.Creator<RegionItem> CREATOR = new Parcelable.Creator<RegionItem>() {
        @Override
        public RegionItem createFromParcel(Parcel source) {
            return new RegionItem(source);
        }

        @Override
        public RegionItem[] newArray(int size) {
            return new RegionItem[size];
        }
    };
}
