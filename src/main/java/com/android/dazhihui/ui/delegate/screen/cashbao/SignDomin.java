package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One document of a cash management signing: its name, its protocol id (code), how it is signed
 * (type "0" signed by a trade request, "1" a web page, "5" a file) and its address (url). A sign
 * list of the trade server gives four "\u0002"-separated fields a document in this order.
 */
public class SignDomin implements Parcelable {
    public String name;
    public String code;
    public String type;
    public String url;

    public SignDomin(String name, String code, String type, String url) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.url = url;
    }

    protected SignDomin(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignDomin> CREATOR = new Creator<SignDomin>() {
        @Override
        public SignDomin createFromParcel(Parcel in) {
            return new SignDomin(in);
        }

        @Override
        public SignDomin[] newArray(int size) {
            return new SignDomin[size];
        }
    };
}
