/*
 * Holds one row of quote and fund values and turns it into display cells. decode fills the codes,
 * names and a few change fields from a PacketReader in a fixed read order. getData walks a
 * caller-supplied array of column titles and writes a text and a color int for each title into the
 * parallel arrays at the same index. Most columns read public fields that decode never sets, so
 * they show whatever was assigned to those fields before getData runs, starting from 0 (or "--"
 * for mjdm). The tp argument switches the change, turnover-amount and money-flow columns between
 * current-day, short-period and 30-day fields.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

public class Stock2994Vo {
    public String code;
    public String code_b;
    public int cfg;
    public int cnfe;
    public int decLen;
    public String gzzs;
    public boolean isLoanable;
    /**
     * Starts as "--", but getData also falls back to "--" when this is later set to null or empty.
     */
    public String mjdm = "--";
    public int mybuy;
    public int mysell;
    public String name;
    public String name_b;
    public int type;
    public int xs;
    public int zd;
    public int zdf;
    public int zdf_b;
    public int zg;
    public int zshou;
    public int zx;
    public int zx_b;
    public int np = 0;
    public int kp = 0;
    public int zszf = 0;
    public int mjzrjz = 0;
    public int mjssjz = 0;
    public int ztyj = 0;
    public int jgmdsbuy = 0;
    public int jgmdssell = 0;
    public int hs = 0;
    public int cje = 0;
    public int cjl = 0;
    public int zsu = 0;
    public int lb = 0;
    public int wb = 0;
    public int syl = 0;
    public int sjl = 0;
    public int jggg = 0;
    public int csgg = 0;
    public int szmjxz = 0;
    public int xzmjxd = 0;
    public int ydsy = 0;
    public int yhsy = 0;
    public int hs30 = 0;
    public int zf30 = 0;
    public int zjlr30 = 0;
    public int zjlc30 = 0;
    public int zjcje30 = 0;
    public int hs7 = 0;
    public int zf7 = 0;
    public int zjlr5 = 0;
    public int zjlc5 = 0;
    public int zjcje5 = 0;
    public int ddx = 0;
    public int ddy = 0;
    public int ddz = 0;
    public int ddx60 = 0;
    public int ddy60 = 0;
    public int red10 = 0;
    public int redContinue = 0;
    public int sgf = 0;
    public int shf = 0;
    public int drzjlr = 0;
    public int drzjlc = 0;
    public int zrccl = 0;
    public int ccl = 0;
    public int zrjsl = 0;
    public int jsl = 0;
    public int jgchl = 0;
    public int jgchs = 0;
    public int jgthl = 0;
    public int jgths = 0;
    public int cjldw = 0;
    public int ggsm = 0;

    /**
     * Reads four strings and then three numbers in exactly this order, so the order must match the
     * packet layout or every later field is misread. No other field is touched here.
     */
    public void decode(PacketReader in) {
        this.code = in.readString();
        this.name = in.readString();
        this.code_b = in.readString();
        this.name_b = in.readString();
        this.zdf = in.readUnsignedShort();
        this.zdf_b = in.readUnsignedShort();
        this.zx_b = in.readIntLE();
        // Reset on every decode, regardless of any earlier value.
        this.isLoanable = false;
    }

    // ps: column titles, vs: resulting texts, vsc: resulting colors; tp 1 and 2 select the short and the 30-day period
    public void getData(String[] ps, String[] vs, int[] vsc, int tp) {
        // vs and vsc must be at least ps.length long. A title that matches no branch still gets a
        // placeholder text, so every index below ps.length is written.
        for (int i = 0; i < ps.length; i++) {
            // Column 0 always shows the name, whatever its title says.
            if (i == 0) {
                vs[i] = this.name;
                // ggsm == 1 switches the name to the color used by the plain columns; any other
                // value gives the distinct name color.
                if (this.ggsm == 1) {
                    vsc[i] = -1;
                } else {
                    vsc[i] = -30720;
                }
            } else if ("价格杠杆".equals(ps[i])) {
                vs[i] = PriceFormatter.formatDecimal(this.jggg, 3);
                vsc[i] = -1;
            } else if ("初始杠杆".equals(ps[i])) {
                vs[i] = PriceFormatter.formatDecimal(this.csgg, 3);
                vsc[i] = -1;
            } else if ("母基代码".equals(ps[i])) {
                // TextUtils.isEmpty is true for both null and "", so either one shows "--".
                String parentFundCode = "--";
                if (!TextUtils.isEmpty(this.mjdm)) {
                    parentFundCode = this.mjdm;
                }
                vs[i] = parentFundCode;
                vsc[i] = -1;
            } else if ("母基实时净值".equals(ps[i])) {
                vs[i] = PriceFormatter.formatDecimal(this.mjssjz, 4);
                vsc[i] = -256;
            } else if ("上折母基需涨%".equals(ps[i])) {
                // The absolute value drops the sign, so the text always shows a distance and never
                // a direction.
                vs[i] = PriceFormatter.formatDecimal(Math.abs(this.szmjxz), 2);
                vsc[i] = -1;
            } else if ("下折母基需跌%".equals(ps[i])) {
                vs[i] = PriceFormatter.formatDecimal(Math.abs(this.xzmjxd), 2);
                vsc[i] = -1;
            } else if ("估算净值".equals(ps[i])) {
                // A zero value skips the formatter and gets a fixed four-decimal zero text. The
                // same field also feeds "母基实时净值", which has no zero case.
                vs[i] = this.mjssjz == 0 ? "0.0000" : PriceFormatter.formatDecimal(this.mjssjz, 4);
                vsc[i] = -256;
            } else if ("母基溢价%".equals(ps[i])) {
                // Same field as "整体溢价%" further down. Only this title replaces zero with a fixed
                // text; both take their color from the sign.
                vs[i] = this.ztyj == 0 ? "0.000" : PriceFormatter.formatDecimal(this.ztyj, 3);
                vsc[i] = PriceFormatter.getSignColor(this.ztyj);
            } else if ("跟踪指数".equals(ps[i])) {
                vs[i] = TextUtils.isEmpty(this.gzzs) ? "--" : this.gzzs;
                vsc[i] = -1;
            } else if ("指数涨幅%".equals(ps[i])) {
                vs[i] = this.zszf == 0 ? "0.00" : PriceFormatter.formatDecimal(this.zszf, 2);
                vsc[i] = PriceFormatter.getSignColor(this.zszf);
            } else if ("申购费%".equals(ps[i])) {
                vs[i] = this.sgf == 0 ? "0.00" : PriceFormatter.formatDecimal(this.sgf, 2);
                vsc[i] = -1;
            } else if ("赎回费%".equals(ps[i])) {
                vs[i] = this.shf == 0 ? "0.00" : PriceFormatter.formatDecimal(this.shf, 2);
                vsc[i] = -1;
            } else if ("整体溢价%".equals(ps[i])) {
                vs[i] = PriceFormatter.formatDecimal(this.ztyj, 3);
                vsc[i] = PriceFormatter.getSignColor(this.ztyj);
            } else if ("场内份额".equals(ps[i])) {
                // A negative share count is shown as "--" instead of a formatted volume.
                if (this.cnfe < 0) {
                    vs[i] = "--";
                } else {
                    vs[i] = Functions.formatVolume((long) this.cnfe);
                }
                vsc[i] = -256;
            } else if ("隐含收益%".equals(ps[i])) {
                vs[i] = PriceFormatter.formatDecimal(this.yhsy, 3);
                vsc[i] = PriceFormatter.getSignColor(this.yhsy);
            } else if ("约定收益%".equals(ps[i])) {
                vs[i] = PriceFormatter.formatDecimal(this.ydsy, 3);
                vsc[i] = PriceFormatter.getSignColor(this.ydsy);
            } else if ("最新".equals(ps[i])) {
                vs[i] = PriceFormatter.formatDecimal(this.zx, this.decLen);
                vsc[i] = PriceFormatter.getCompareColor(this.zx, this.zshou);
            } else if (ps[i].equals("涨幅%")) {
                int iLast = this.zx;
                int iZshou = this.zshou;
                // With tp 1 or 2 the period change field is treated as an offset from a fixed base
                // of 10000. For example, zf7 = 250 gives formatChangePercent(10250, 10000), so the
                // same price-versus-close formatter and color rule apply. Any other tp uses zx
                // against zshou.
                if (tp == 1) {
                    iLast = this.zf7 + 10000;
                    iZshou = 10000;
                } else if (tp == 2) {
                    iLast = this.zf30 + 10000;
                    iZshou = 10000;
                }
                vs[i] = PriceFormatter.formatChangePercent(iLast, iZshou);
                vsc[i] = PriceFormatter.getCompareColor(iLast, iZshou);
            } else if (ps[i].equals("涨跌")) {
                vs[i] = PriceFormatter.formatChange(this.zx, this.zshou, this.decLen);
                vsc[i] = PriceFormatter.getCompareColor(this.zx, this.zshou);
            } else if (ps[i].equals("昨收")) {
                vs[i] = PriceFormatter.formatDecimal(this.zshou, this.decLen);
                vsc[i] = -1;
            } else if (ps[i].equals("成交量")) {
                vs[i] = Functions.formatVolume(PriceFormatter.decodeAmount(this.cjl));
                vsc[i] = -256;
            } else if (ps[i].equals("成交额")) {
                int iCje = this.cje;
                if (tp == 1) {
                    iCje = this.zjcje5;
                } else if (tp == 2) {
                    iCje = this.zjcje30;
                }
                // The long literal forces long multiplication, so scaling a large decoded amount
                // by 10000 does not wrap as int arithmetic would.
                vs[i] = Functions.formatVolume(PriceFormatter.decodeAmount(iCje) * 10000L);
                vsc[i] = -16711681;
            } else if (ps[i].equals("最高")) {
                vs[i] = PriceFormatter.formatDecimal(this.zg, this.decLen);
                vsc[i] = PriceFormatter.getCompareColor(this.zg, this.zshou);
            } else if (ps[i].equals("最低")) {
                vs[i] = PriceFormatter.formatDecimal(this.zd, this.decLen);
                vsc[i] = PriceFormatter.getCompareColor(this.zd, this.zshou);
            } else if (ps[i].equals("振幅%")) {
                // Passes the high-low range against the previous close.
                vs[i] = PriceFormatter.formatRatio(this.zg - this.zd, this.zshou);
                vsc[i] = -1;
            } else if (ps[i].equals("涨速%")) {
                vs[i] = PriceFormatter.formatSpeed(this.zsu, PriceFormatter.formatDecimal(this.zx, this.decLen));
                // Adding 10000 to both sides means the color depends only on whether zsu is
                // positive, zero or negative.
                vsc[i] = PriceFormatter.getCompareColor(this.zsu + 10000, 10000);
            } else if (ps[i].equals("换手%")) {
                vs[i] = PriceFormatter.formatScaled(this.hs);
                vsc[i] = -256;
            } else if (ps[i].equals("量比")) {
                vs[i] = PriceFormatter.formatDecimal(this.lb, 2);
                vsc[i] = -1;
            } else if (ps[i].equals("委比%")) {
                // Divides as float, so the hundredths are kept before formatting. The color uses
                // the sign of the raw integer.
                vs[i] = PriceFormatter.formatDecimal(((float) this.wb) / 100.0f, 2);
                vsc[i] = PriceFormatter.getSignColor(this.wb);
            } else if (ps[i].equals("市盈")) {
                vs[i] = PriceFormatter.formatScaled(this.syl);
                vsc[i] = -256;
            } else if (ps[i].equals("市净")) {
                vs[i] = PriceFormatter.formatScaled(this.sjl);
                vsc[i] = -1;
            } else if (ps[i].equals("代码")) {
                vs[i] = this.code;
                vsc[i] = -16711681;
            } else if (ps[i].equals("当日ddx")) {
                vs[i] = PriceFormatter.formatDecimal(this.ddx, 3);
                vsc[i] = -1;
            } else if (ps[i].equals("当日ddy")) {
                vs[i] = PriceFormatter.formatDecimal(this.ddy, 3);
                vsc[i] = -1;
            } else if (ps[i].equals("当日ddz")) {
                vs[i] = PriceFormatter.formatDecimal(this.ddz, 3);
                vsc[i] = -1;
            } else if (ps[i].equals("60日ddx")) {
                vs[i] = PriceFormatter.formatDecimal(this.ddx60, 3);
                vsc[i] = -1;
            } else if (ps[i].equals("60日ddy")) {
                vs[i] = PriceFormatter.formatDecimal(this.ddy60, 3);
                vsc[i] = -1;
            } else if (ps[i].equals("10日飘红")) {
                vs[i] = PriceFormatter.formatDecimal(this.red10, 0);
                vsc[i] = -1;
            } else if (ps[i].equals("连续飘红")) {
                vs[i] = PriceFormatter.formatDecimal(this.redContinue, 0);
                vsc[i] = -1;
            } else if (ps[i].equals("净额")) {
                // The net amount is inflow minus outflow of whichever period tp selects: the
                // current day by default.
                int iJlr = this.drzjlr - this.drzjlc;
                if (tp == 1) {
                    iJlr = this.zjlr5 - this.zjlc5;
                } else if (tp == 2) {
                    iJlr = this.zjlr30 - this.zjlc30;
                }
                vs[i] = Functions.formatMoney((long) iJlr);
                vsc[i] = PriceFormatter.getSignColor(iJlr);
            } else if (ps[i].equals("占成交额%")) {
                int iJlr2 = this.drzjlr - this.drzjlc;
                int iCje2 = this.cje;
                if (tp == 1) {
                    iJlr2 = this.zjlr5 - this.zjlc5;
                    iCje2 = this.zjcje5;
                } else if (tp == 2) {
                    iJlr2 = this.zjlr30 - this.zjlc30;
                    iCje2 = this.zjcje30;
                }
                // The first argument exceeds the base by exactly |net|, so the formatted change is
                // the net amount's share of the turnover with its sign dropped. The sign is
                // carried only by the color. For example, inflow 200, outflow 500 and turnover
                // 1000 give formatChangePercent(1300, 1000) with the color of -300.
                vs[i] = PriceFormatter.formatChangePercent(Math.abs(iJlr2) + iCje2, iCje2);
                vsc[i] = PriceFormatter.getSignColor(iJlr2);
            } else if (ps[i].equals("流入")) {
                int iIn = this.drzjlr;
                if (tp == 1) {
                    iIn = this.zjlr5;
                } else if (tp == 2) {
                    iIn = this.zjlr30;
                }
                vs[i] = Functions.formatMoney((long) iIn);
                vsc[i] = -65536;
            } else if (ps[i].equals("流出")) {
                int iOut = this.drzjlc;
                if (tp == 1) {
                    iOut = this.zjlc5;
                } else if (tp == 2) {
                    iOut = this.zjlc30;
                }
                vs[i] = Functions.formatMoney((long) iOut);
                vsc[i] = -11753174;
            } else if (ps[i].equals("五分钟涨%")) {
                // Produces the same text and color as "涨速%"; both read zsu.
                vs[i] = PriceFormatter.formatSpeed(this.zsu, PriceFormatter.formatDecimal(this.zx, this.decLen));
                vsc[i] = PriceFormatter.getCompareColor(this.zsu + 10000, 10000);
            } else if (ps[i].equals("7日涨幅%")) {
                vs[i] = PriceFormatter.formatChangePercent(this.zf7 + 10000, 10000);
                vsc[i] = PriceFormatter.getCompareColor(this.zf7 + 10000, 10000);
            } else if (ps[i].equals("7日换手%")) {
                vs[i] = PriceFormatter.formatChangePercent(this.hs7 + 10000, 10000);
                vsc[i] = -16711681;
            } else if (ps[i].equals("30日涨幅%")) {
                vs[i] = PriceFormatter.formatChangePercent(this.zf30 + 10000, 10000);
                vsc[i] = PriceFormatter.getCompareColor(this.zf30 + 10000, 10000);
            } else if (ps[i].equals("30日换手%")) {
                vs[i] = PriceFormatter.formatChangePercent(this.hs30 + 10000, 10000);
                vsc[i] = -16711681;
            } else if (ps[i].equals("五日涨幅%")) {
                // Same text as "7日涨幅%" from the same field, but colored by the sign of zf7 instead
                // of by a comparison with the base.
                vs[i] = PriceFormatter.formatChangePercent(this.zf7 + 10000, 10000);
                vsc[i] = PriceFormatter.getSignColor(this.zf7);
            } else if (ps[i].equals("日增")) {
                // Difference of the two open-interest fields, shown with no decimals.
                vs[i] = PriceFormatter.formatDecimal(this.ccl - this.zrccl, 0);
                vsc[i] = -1;
            } else if (ps[i].equals("总手")) {
                vs[i] = Functions.formatVolume(PriceFormatter.decodeAmount(this.cjl));
                vsc[i] = -256;
            } else if (ps[i].equals("持仓")) {
                vs[i] = Functions.formatLargeNumber(String.valueOf(this.ccl));
                vsc[i] = -256;
            } else if (ps[i].equals("结算")) {
                vs[i] = PriceFormatter.formatDecimal(this.jsl, this.decLen);
                // Compared with zrjsl rather than the previous close used by the other price
                // columns.
                vsc[i] = PriceFormatter.getCompareColor(this.jsl, this.zrjsl);
            } else if (ps[i].equals("今开")) {
                vs[i] = PriceFormatter.formatDecimal(this.kp, this.decLen);
                vsc[i] = PriceFormatter.getCompareColor(this.kp, this.zshou);
            } else {
                // A title with no branch gets a fixed placeholder text instead of being left null.
                vs[i] = "没有解析的字段";
                vsc[i] = -1;
            }
        }
    }
}
