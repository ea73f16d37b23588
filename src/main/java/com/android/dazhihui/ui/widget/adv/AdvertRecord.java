/*
 * Builds one advert record holding a code, a count id, an action byte, and an optional name and
 * image url. It can be built from strings, from an int code, or from advert data and item objects.
 * Each record is stamped with the local time, packed as a decimal number. Any field that cannot be
 * parsed or has no source keeps 0 or null, and toString prints every field.
 */
package com.android.dazhihui.ui.widget.adv;

import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.util.Functions;

import java.util.Date;

public final class AdvertRecord {
    /**
     * Holds the packed yyMMddHHmmss number from currentTime, not epoch milliseconds, so two
     * records compare in time order only as decimal digit strings of equal length.
     */
    public long timestamp;
    public int code;
    public int countId;
    public byte action = 0;
    public byte type = 0;
    public String name;
    public String url;

    /**
     * Both ids are parsed from text. A null or non-numeric string throws NumberFormatException,
     * which is swallowed, so that field stays 0 while the other can still be set.
     */
    public AdvertRecord(String code, String countId, byte action) {
        try {
            this.code = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            ;
        }

        try {
            this.countId = Integer.parseInt(countId);
        } catch (NumberFormatException e) {
            ;
        }

        this.action = action;
        this.timestamp = currentTime();
        this.toString();
        Functions.debugLog();
    }

    /**
     * Works like the string constructor, but the code arrives already as an int, so only countId
     * can fail to parse and stay 0.
     */
    public AdvertRecord(int code, String countId, byte action) {
        this.code = code;

        try {
            this.countId = Integer.parseInt(countId);
        } catch (NumberFormatException e) {
            ;
        }

        this.action = action;
        this.timestamp = currentTime();
        this.toString();
        Functions.debugLog();
    }

    /**
     * Either argument may be null, and the fields it would fill then keep 0 or null. action
     * becomes 1 or 2 for the two display types tested; any other display type leaves it 0.
     */
    public AdvertRecord(AdvertVo.AdvertData advertData, AdvertVo.AdvItem itemdata) {
        if(advertData != null) {
            try {
                this.code = Integer.parseInt(advertData.pcode);
            } catch (Exception e) {
                ;
            }

            if(AdvertVo.DisplayType.HY_DSY == advertData.displayType) {
                this.action = 1;
            } else if(AdvertVo.DisplayType.TENCENT == advertData.displayType) {
                this.action = 2;
            }
        }

        this.timestamp = currentTime();
        if(itemdata != null) {
            // Only the first matching image becomes url; a null array leaves url null.
            String[] matchImg = itemdata.getMatchImg();
            if(matchImg != null) {
                this.url = matchImg[0];
            }

            this.name = itemdata.text;

            try {
                this.countId = Integer.parseInt(itemdata.countid);
            } catch (Exception e) {
                ;
            }
        }

        this.toString();
        Functions.debugLog();
    }

    @Override
    public final String toString() {
        return "AdAction{time=" + this.timestamp + ", code=" + this.code + ", countId=" + this.countId + ", action=" +
                (int)this.action + ", type=" + (int)this.type + ", name=\'" + this.name + '\'' + ", url=\'" +
                this.url + '\'' + '}';
    }

    // local time packed as decimal digits yyMMddHHmmss
    private static long currentTime() {
        Date d = new Date();
        // Each field sits two decimal places to the left of the one below it, so a record made at
        // 09:05:07 ends in the digits 090507. getMonth is zero-based, hence the +1, and getYear
        // counts from 1900, so subtracting 100 leaves two digits for years from 2000 on.
        long time = (long)d.getSeconds() + (long)(100 * d.getMinutes()) + (long)(10000 * d.getHours()) +
                    (long)(10000 * 100 * d.getDate()) + (long)(10000 * 10000 * (d.getMonth() + 1)) + (d.getYear() - 100) * 10000L * 10000L * 100L;
        return time;
    }
}
