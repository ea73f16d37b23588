/*
 * Carries a signing's data to the signing screen as a Parcelable. The public constructor fills
 * every field except accountType, which the caller sets afterwards if needed. writeToParcel and
 * the Parcel constructor go through the fields in the same order, so a field added to one must be
 * added to the other at the same place.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a cash management signing needs, handed to the signing screen as extra "ElecSignInfo":
 * the fund and its company, the contract text, the protocol id, the prompt, the call argument,
 * the sign type, the raw document list and its documents.
 */
public class ElecSignInfo implements Parcelable {
    public String fundCode;
    public String fundCompany;
    public String document;
    public String protocol;
    public String promptText;
    public String callArg;
    public String signType;
    /**
     * Not set by the constructor; null until a caller assigns it, and parceled like the rest.
     */
    public String accountType;
    public String dominText;
    public ArrayList<SignDomin> domins;

    public ElecSignInfo(String fundCode, String fundCompany, String document, String protocol, String promptText,
            String callArg, String signType, String dominText, ArrayList<SignDomin> domins) {
        this.fundCode = fundCode;
        this.fundCompany = fundCompany;
        this.document = document;
        this.protocol = protocol;
        this.promptText = promptText;
        this.callArg = callArg;
        this.signType = signType;
        this.dominText = dominText;
        // A null list becomes an empty one, so domins is never null after this constructor.
        this.domins = domins == null ? new ArrayList<SignDomin>() : domins;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any change of order mixes up the fields.
     */
    protected ElecSignInfo(Parcel in) {
        fundCode = in.readString();
        fundCompany = in.readString();
        document = in.readString();
        protocol = in.readString();
        promptText = in.readString();
        callArg = in.readString();
        signType = in.readString();
        accountType = in.readString();
        dominText = in.readString();
        // Each document is rebuilt through SignDomin.CREATOR.
        domins = in.createTypedArrayList(SignDomin.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fundCode);
        dest.writeString(fundCompany);
        dest.writeString(document);
        dest.writeString(protocol);
        dest.writeString(promptText);
        dest.writeString(callArg);
        dest.writeString(signType);
        dest.writeString(accountType);
        dest.writeString(dominText);
        dest.writeTypedList(domins);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so there are no special contents to report.
        return 0;
    }

    /**
     * Android uses this to rebuild the object from the extra on the receiving screen.
     */
    public static final Creator<ElecSignInfo> CREATOR = new Creator<ElecSignInfo>() {
        @Override
        public ElecSignInfo createFromParcel(Parcel in) {
            return new ElecSignInfo(in);
        }

        @Override
        public ElecSignInfo[] newArray(int size) {
            return new ElecSignInfo[size];
        }
    };
}
