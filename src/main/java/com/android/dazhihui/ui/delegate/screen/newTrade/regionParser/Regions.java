/*
 * Root of a parsed region tree: the branch and zone counts from the text headers plus the list of
 * zones. findZone maps a branch code to a zone by searching each zone's code list. The Parcelable
 * methods write and read the two counts and then the zones in the same order.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Regions implements Parcelable {
    public int yybCount;
    int zoneCount;
    public List<RegionZone> zones;

    /**
     * Returns null when there are no zones, when the code is empty, or when nothing matches. If
     * several zones list the same code, the earliest zone in the list wins. Matching uses equals,
     * so codes that differ by case or spacing do not match.
     */
    public final RegionZone findZone(String yybCode) {
        if (zones == null || zones.isEmpty() || TextUtils.isEmpty(yybCode)) {
            return null;
        }
        for (RegionZone zone : zones) {
            boolean zoneMatch = false;
            if (zone.yybCodes != null && !TextUtils.isEmpty(yybCode)) {
                String[] codes = zone.yybCodes;
                for (String code : codes) {
                    if (yybCode.equals(code)) {
                        zoneMatch = true;
                        break;
                    }
                }
            }
            if (zoneMatch) {
                return zone;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.yybCount);
        dest.writeInt(this.zoneCount);
        dest.writeTypedList(this.zones);
    }

    public Regions() {
    }

    protected Regions(Parcel in) {
        this.yybCount = in.readInt();
        this.zoneCount = in.readInt();
        this.zones = in.createTypedArrayList(RegionZone.CREATOR);
    }

    public static final Parcelable.Creator<Regions> CREATOR = new Parcelable.Creator<Regions>() {
        @Override
        public Regions createFromParcel(Parcel source) {
            return new Regions(source);
        }

        @Override
        public Regions[] newArray(int size) {
            return new Regions[size];
        }
    };
}
