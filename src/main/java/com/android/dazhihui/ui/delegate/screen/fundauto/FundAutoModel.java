/*
 * Holds one auto-investment plan as strings keyed by the reply's field numbers and carries it
 * between screens as a Parcelable. writeToParcel and the Parcel constructor move the sixteen
 * fields as strings in one fixed order, and CREATOR rebuilds a plan from that stream, so the two
 * lists must stay in step.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One fund auto-investment plan as the plan list (12086) returns it; handed between the list,
 * the plan detail and the edit screen as the "data" parcel.
 */
public class FundAutoModel implements Parcelable {
    public String fundCode;          // 1090
    public String fundName;          // 1091
    public String companyCode;       // 1115
    public String planNo;            // 1042
    public String planDate;          // 1038
    public String recordId;          // 1208
    public String startDate;         // 1022
    public String endDate;           // 1023
    public String investmentValue;   // 2282
    public String alreadyInvestValue; // 6315
    public String investValue;       // 1093
    public String cycleType;         // 1398
    public String cycleDay;          // 1397
    public String endCondition;      // 6317
    public String moneyLimit;        // 6318
    public String successLimit;      // 6319

    /**
     * An empty plan whose fields stay null until the list reply fills them in.
     */
    public FundAutoModel() {
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them; a field added or moved
     * in one list but not the other shifts every later value into the wrong field.
     */
    protected FundAutoModel(Parcel in) {
        fundCode = in.readString();
        fundName = in.readString();
        companyCode = in.readString();
        planNo = in.readString();
        planDate = in.readString();
        recordId = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        investmentValue = in.readString();
        alreadyInvestValue = in.readString();
        investValue = in.readString();
        cycleType = in.readString();
        cycleDay = in.readString();
        endCondition = in.readString();
        moneyLimit = in.readString();
        successLimit = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fundCode);
        dest.writeString(fundName);
        dest.writeString(companyCode);
        dest.writeString(planNo);
        dest.writeString(planDate);
        dest.writeString(recordId);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(investmentValue);
        dest.writeString(alreadyInvestValue);
        dest.writeString(investValue);
        dest.writeString(cycleType);
        dest.writeString(cycleDay);
        dest.writeString(endCondition);
        dest.writeString(moneyLimit);
        dest.writeString(successLimit);
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; the platform calls it to rebuild plans from a
     * parcel, singly or as arrays.
     */
    public static final Creator<FundAutoModel> CREATOR = new Creator<FundAutoModel>() {
        @Override
        public FundAutoModel createFromParcel(Parcel in) {
            return new FundAutoModel(in);
        }

        @Override
        public FundAutoModel[] newArray(int size) {
            return new FundAutoModel[size];
        }
    };
}
