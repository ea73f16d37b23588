/*
 * One deduction record of a plan, kept as six strings and passed between screens as a Parcelable
 * whose constructor reads the fields back in the same order writeToParcel writes them.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.os.Parcel;
import android.os.Parcelable;

/** One deduction record of an auto-investment plan (12706 / 12702 replies). */
public class FundAutoRecordModel implements Parcelable {
    public String date;      // 1038
    public String time;      // 1039
    public String money;     // 1044, with the yuan unit
    public String state;     // 1043
    public String serialNo;  // 1042
    public String remark;    // 1273

    public FundAutoRecordModel() {
    }

    /**
     * The order must match writeToParcel: date, time, money, state, serialNo, remark; a mismatch
     * shifts values between fields.
     */
    protected FundAutoRecordModel(Parcel in) {
        date = in.readString();
        time = in.readString();
        money = in.readString();
        state = in.readString();
        serialNo = in.readString();
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(money);
        dest.writeString(state);
        dest.writeString(serialNo);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds records from a parcel for the platform, singly or as arrays.
     */
    public static final Creator<FundAutoRecordModel> CREATOR = new Creator<FundAutoRecordModel>() {
        @Override
        public FundAutoRecordModel createFromParcel(Parcel in) {
            return new FundAutoRecordModel(in);
        }

        @Override
        public FundAutoRecordModel[] newArray(int size) {
            return new FundAutoRecordModel[size];
        }
    };
}
