/*
 * Describes one zone: its code and name, the branch codes listed under it, and the RegionItem
 * entries that RegionParser attaches to it. As a Parcelable it writes name, code, codes and items,
 * and the Parcel constructor reads them back in that same order. Both sides must change together.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RegionZone implements Parcelable {
    String code;
    /**
     * Regions.findZone compares item codes against these entries exactly. The array is null when
     * the zone's ZYYB value is empty.
     */
    String[] yybCodes;
    public String name;
    public List<RegionItem> items;


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeStringArray(this.yybCodes);
        dest.writeTypedList(this.items);
    }

    public RegionZone() {
    }

    protected RegionZone(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.yybCodes = in.createStringArray();
        this.items = in.createTypedArrayList(RegionItem.CREATOR);
    }

    public static final Parcelable.Creator<RegionZone> CREATOR = new Parcelable.Creator<RegionZone>() {
        @Override
        public RegionZone createFromParcel(Parcel source) {
            return new RegionZone(source);
        }

        @Override
        public RegionZone[] newArray(int size) {
            return new RegionZone[size];
        }
    };
}
