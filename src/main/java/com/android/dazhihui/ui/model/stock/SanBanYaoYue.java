/*
 * Decodes one SanBanYaoYue record from a binary packet and turns its fields into display strings
 * chosen by a label key. A caller runs parseHeader first, which reads the price and rate decimal
 * counts and the bit mask sign, plus total and count when protocol is 3332. Then parseContent
 * walks bits 0 to 8 of sign and reads, in bit order, only the fields whose bits are set. getData
 * maps a label to a formatted value and falls back to "--" for unknown labels, null fields and
 * unmatched codes. Subclasses can override the getFullName and getColor hooks.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class SanBanYaoYue {
    private static final int MAX_VALID_BIT = 8;
    protected static final String TAG = "SanBanYaoYue";
    private String biaoDiCode;
    private int count;
    private long dateEnd;
    private long dateStart;
    private long huiGouPrice;
    private long price;
    private int priceDecimal;
    private int protocol;
    private int rateDecimal;
    private long shouGouPrice;
    /**
     * Field mask read by parseHeader: when bit i is set, parseData(r, i) reads that field, and
     * bits above 8 are never looked at.
     */
    private long sign;
    private int total;
    protected String yaoYueCode;
    protected int yaoYueDirection;
    private String yaoYueName;
    private int yaoYueState;
    private long yaoYueVolume;

    /**
     * The protocol value is kept only to decide in parseHeader whether the header also carries
     * total and count.
     */
    SanBanYaoYue(int protocol) {
        this.protocol = protocol;
    }

    public int getCount() {
        return this.count;
    }

    public int getTotal() {
        return this.total;
    }

    /**
     * True only for a SanBan market type whose getmData2939 array is non-null, non-empty and has
     * 41 as its first element.
     */
    public static boolean isSanBanYaoYue(StockVo vo) {
        int[] data = vo.getmData2939();
        return Functions.isSanBanMarket(vo.getMarketType()) && data != null && data.length > 0 && data[0] == 41;
    }

    /**
     * Resets the identity, state, volume, direction and date fields, and leaves the header values
     * and the three price fields as they are.
     */
    protected void clear() {
        this.yaoYueCode = null;
        this.yaoYueName = null;
        this.biaoDiCode = null;
        this.yaoYueState = 0;
        this.yaoYueVolume = 0;
        this.yaoYueDirection = 0;
        this.dateStart = 0;
        this.dateEnd = 0;
    }

    /**
     * Must run before parseContent, because the sign read here decides which fields parseContent
     * reads. Any exception from the reader makes it return false, and fields already read keep
     * their new values.
     */
    public boolean parseHeader(PacketReader r) {
        try {
            this.priceDecimal = r.readByte();
            this.rateDecimal = r.readByte();
            this.sign = r.readLongLE();
            // For any other protocol, total and count are not read and keep their earlier values.
            if (this.protocol == 3332) {
                this.total = r.readUnsignedShort();
                this.count = r.readUnsignedShort();
            }
            return true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    // Each set bit in sign marks a field that is present in the packet.
    public boolean parseContent(PacketReader r) {
        // Stops at the first field that throws and returns false, so earlier fields stay filled
        // while later ones keep their old values.
        for (int i = 0; i <= 8; i++) {
            try {
                if ((this.sign & (1 << i)) != 0) {
                    parseData(r, i);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            }
        }
        return true;
    }

    /**
     * The reader is sequential, so the switch must match the packet layout bit by bit. Reading a
     * field out of order or skipping one shifts every later value.
     */
    private void parseData(PacketReader r, int i) {
        switch (i) {
            case 0:
                this.yaoYueCode = r.readString();
                return;
            case 1:
                this.yaoYueName = r.readString();
                return;
            case 2:
                this.biaoDiCode = r.readString();
                return;
            case 3:
                this.yaoYueState = r.readByte();
                return;
            case 4:
                this.yaoYueVolume = r.readLongLE();
                return;
            case 5:
                this.yaoYueDirection = r.readByte();
                return;
            // Bits 6 and 7 each carry two compact longs, start and end date, then the two prices.
            // Both values must be read even if only one is used.
            case 6:
                this.dateStart = r.readCompactLong();
                this.dateEnd = r.readCompactLong();
                return;
            case 7:
                this.shouGouPrice = r.readCompactLong();
                this.huiGouPrice = r.readCompactLong();
                return;
            case 8:
                this.price = r.readCompactLong();
                return;
            default:
                new StringBuilder("data for bit ").append(i).append(" did not parse");
                Functions.logDebug();
                return;
        }
    }

    /**
     * Every path ends in a string: a null key, an unmatched key, a null field or an unmatched
     * state or direction code all give "--".
     */
    public String getData(String key) {
        String value = "--";
        if (key != null) {
            switch (key) {
                case "\u8981\u7ea6\u4ee3\u7801":
                    value = this.yaoYueCode;
                    break;
                case "\u8981\u7ea6\u7b80\u79f0":
                    value = this.yaoYueName;
                    break;
                case "\u6807\u7684\u4ee3\u7801":
                case "\u6807\u7684\u5238\u4ee3\u7801":
                    value = this.biaoDiCode;
                    break;
                case "\u8981\u7ea6\u72b6\u6001":
                    // Only the state codes 84 and 70 have a text, and any other state falls
                    // through to "--".
                    if (this.yaoYueState == 84) {
                        value = "\u8981\u7ea6\u5df2\ud83d\udd50\u622a\u6b62";
                        break;
                    } else if (this.yaoYueState == 70) {
                        value = "\u8981\u7ea6\u6709\u6548\u671f";
                        break;
                    }
                    break;
                case "\u62df\u6536\u8d2d/\u56de\u8d2d\u6570\u91cf":
                case "\u62df\u56de\u8d2d/\u6536\u8d2d\u6570\u91cf":
                case "\u62df\u6536\u8d2d\u6570\u91cf":
                case "\u62df\u56de\u8d2d\u6570\u91cf":
                case "\u8981\u7ea6\u6570\u91cf":
                    // A volume of zero or below is shown as "--" rather than formatted.
                    if (this.yaoYueVolume > 0) {
                        value = Functions.formatVolume(String.valueOf(this.yaoYueVolume));
                        break;
                    }
                    break;
                case "\u8981\u7ea6\u65b9\u5411":
                case "\u8981\u7ea6\u7c7b\u578b":
                    if (this.yaoYueDirection == 1) {
                        value = "\u6536\u8d2d";
                        break;
                    } else if (this.yaoYueDirection == 2) {
                        value = "\u56de\u8d2d";
                        break;
                    }
                    break;
                case "\u8981\u7ea6\u5f00\u59cb\u65e5\u671f":
                    value = getDate(this.dateStart);
                    break;
                case "\u8981\u7ea6\u7ed3\u675f\u65e5\u671f":
                    value = getDate(this.dateEnd);
                    break;
                // The price shown depends on yaoYueDirection: 1 picks shouGouPrice, 2 picks
                // huiGouPrice, and any other direction gives "--".
                case "\u56de\u8d2d/\u6536\u8d2d\u4ef7\u683c":
                    if (this.yaoYueDirection == 1) {
                        value = PriceFormatter.formatPrice(this.shouGouPrice, this.priceDecimal);
                        break;
                    } else if (this.yaoYueDirection == 2) {
                        value = PriceFormatter.formatPrice(this.huiGouPrice, this.priceDecimal);
                        break;
                    }
                    break;
                case "\u56de\u8d2d\u4ef7\u683c":
                    value = PriceFormatter.formatPrice(this.huiGouPrice, this.priceDecimal);
                    break;
                case "\u6536\u8d2d\u4ef7\u683c":
                    value = PriceFormatter.formatPrice(this.shouGouPrice, this.priceDecimal);
                    break;
                case "\u6807\u7684\u5238\u6700\u65b0\u4ef7":
                    value = PriceFormatter.formatPrice(this.price, this.priceDecimal);
                    break;
                // Percentage gap between the direction's price and the latest price. For example,
                // with sg 1050 and price 1000, (50 * 100) / 1000 gives 5.0, which is formatted
                // with 2 decimals plus "%". If either value is zero or below, the result is "--",
                // which also avoids a division by zero.
                case "\u6ea2\u4ef7\u7387": {
                    long sg = 0;
                    if (this.yaoYueDirection == 1) {
                        sg = this.shouGouPrice;
                    } else if (this.yaoYueDirection == 2) {
                        sg = this.huiGouPrice;
                    }
                    if (sg > 0 && this.price > 0) {
                        value = PriceFormatter.formatDecimal((((float) (sg - this.price)) * 100.0f) / ((float) this.price), 2) + "%";
                    }
                    break;
                }
                default:
                    Functions.logDebug();
                    break;
            }
        }
        // A case that assigns a null field still yields "--" here.
        return value == null ? "--" : value;
    }

    protected String getFullName(String fullCode) {
        return fullCode;
    }

    protected int getColor(String key) {
        return -1;
    }

    /**
     * Zero means no value and gives "--". Any other number is returned as its plain digits.
     */
    public String getTime(long num) {
        if (num == 0) {
            return "--";
        }
        return String.valueOf(num);
    }

    public String getCode() {
        return getData("\u8981\u7ea6\u4ee3\u7801");
    }

    /**
     * Reads the number's digits as yyyyMMdd and rewrites them as yyyy/MM/dd. Zero gives "--".
     */
    public String getDate(long num) {
        if (num == 0) {
            return "--";
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            // SimpleDateFormat is lenient by default, so out-of-range month or day digits roll
            // over into a nearby date instead of failing.
            Date date = formatter.parse(String.valueOf(num));
            formatter.applyLocalizedPattern("yyyy/MM/dd");
            return formatter.format(date);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
            return String.valueOf(num);
        }
    }
}
