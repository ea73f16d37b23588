/*
 * Holds one paired A-share and H-share quote plus a ratio value, decoded from a PacketReader and
 * rendered into display cells. decode must run first, since getData reads only the fields it
 * fills. Each price cell is the price text and a rate text joined by '#'.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.PriceFormatter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
public class Stock2998Vo {
    public String codeA;
    public String codeH;
    public int decLenA;
    public int decLenH;
    public boolean isLoanable;
    public String name;
    public int yjb = 0;
    public int zshouA = 0;
    public int zshouH = 0;
    public int zxA = 0;
    public int zxH = 0;

    /**
     * Reads in a fixed order matching the packet layout. On any exception it returns false, and
     * fields read before the failure keep their new values.
     */
    public boolean decode(PacketReader in) {
        try {
            this.zxA = in.readIntLE();
            this.zshouA = in.readIntLE();
            this.decLenA = in.readByte();
            this.zxH = in.readIntLE();
            this.zshouH = in.readIntLE();
            this.decLenH = in.readByte();
            this.yjb = in.readIntLE();
            this.codeA = in.readString();
            this.name = in.readString();
            this.codeH = in.readString();
            return true;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return false;
        }
    }

    public void getData(String[] ps, String[] vs, int[] vsc) {
        for (int i = 0; i < ps.length; i++) {
            if (i == 0) {
                vs[i] = this.name;
                vsc[i] = -30720;
            } else if (ps[i].equals("A股(元)")) {
                // without a latest price the previous close is shown instead
                if (this.zxA == 0 && this.zshouA != 0) {
                    // With the close passed as both arguments, the rate is computed against
                    // itself, so it shows no change.
                    vs[i] = PriceFormatter.formatDecimal(this.zshouA, this.decLenA) + "#" + PriceFormatter.formatChangeRate(this.zshouA, this.zshouA);
                    // The color still compares the zero latest price with the close.
                    vsc[i] = PriceFormatter.getCompareColor(this.zxA, this.zshouA);
                } else {
                    vs[i] = PriceFormatter.formatDecimal(this.zxA, this.decLenA) + "#" + PriceFormatter.formatChangeRate(this.zxA, this.zshouA);
                    vsc[i] = PriceFormatter.getCompareColor(this.zxA, this.zshouA);
                }
            } else if (ps[i].equals("H股(元)")) {
                if (this.zxH == 0 && this.zshouH != 0) {
                    vs[i] = PriceFormatter.formatDecimal(this.zshouH, this.decLenH) + "#" + PriceFormatter.formatChangeRate(this.zshouH, this.zshouH);
                    vsc[i] = PriceFormatter.getCompareColor(this.zxH, this.zshouH);
                } else {
                    vs[i] = PriceFormatter.formatDecimal(this.zxH, this.decLenH) + "#" + PriceFormatter.formatChangeRate(this.zxH, this.zshouH);
                    vsc[i] = PriceFormatter.getCompareColor(this.zxH, this.zshouH);
                }
            } else if (ps[i].equals("比价(A/H)")) {
                // Integer division drops the last digit before formatting. For example, yjb =
                // 12345 passes 1234. The color uses the sign of the undivided value.
                vs[i] = PriceFormatter.formatDecimal(this.yjb / 10, 2);
                vsc[i] = PriceFormatter.getSignColor(this.yjb);
            } else {
                vs[i] = "没有解析的字段";
                vsc[i] = -1;
            }
        }
    }
}
