/*
 * Decodes one packet that quotes two paired instruments, a buy side and a sell side, each with its
 * own code and name, into public int fields, and later renders chosen columns as display strings.
 * decode reads four strings and then walks the bitmask bs one bit at a time, reading each enabled
 * block in a fixed order. getData then reads those fields and writes formatted text into a flat
 * table array, using four slots per requested column name. Most values are scaled integers
 * formatted through PriceFormatter. The decimal length comes either from the side's shared
 * precision (decLen_buy, decLen_sell) or from a length byte stored beside the value. Fields whose
 * bit was clear keep their earlier values, so reusing one instance across packets mixes old and
 * new data.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
/**
 * 权证信息
 *
 */
public class Stock3202Vo {
    public int xqj;// 行权价格
    /**
     * Decimal length of xqj, read as a byte right after it in the bit 20 block, and passed to
     * formatPrice by getXqj.
     */
    public int xqj_decLen;
    /**
     * Read as single bytes, buy side then sell side, in the bit 24 block.
     */
    public int bc_buy, bc_sell;

    /**
     * Read with readShort in the bit 0 block, between each side's decimal length and its zshou
     * value.
     */
    public int cjdw_buy, cjdw_sell;

    public String code_buy, code_sell, name_buy, name_sell;

    /**
     * Single byte read first in the bit 0 block; it is one value for both sides, unlike the paired
     * fields around it.
     */
    public int type;

    /**
     * Shared precision of each side's plain prices: getData formats latest, high, low, bid, ask,
     * change and previous settlement with decLen_buy for the buy side and decLen_sell for the sell
     * side.
     */
    public int decLen_buy, decLen_sell;// 精度

    public int zx_buy;// 最新价

    public int zx_sell;

    public int zshou_buy;

    public int zshou_sell;

    public int zd_buy;// 最低价

    public int zd_sell;

    public int zg_buy;// 最高价

    public int zg_sell;

    public int kp_buy;// 开盘价

    public int kp_sell;

    /**
     * The suffix names the side and the prefix names bid or ask, so buy_yj_sell is the sell side's
     * bid price.
     */
    public int buy_yj_buy;// 买一价

    public int sell_yj_buy;// 卖一价

    public int buy_yl_buy;// 买一量

    public int sell_yl_buy;// 卖一量

    public int buy_yj_sell;// 买一价

    public int sell_yj_sell;// 卖一价

    public int buy_yl_sell;// 买一量

    public int sell_yl_sell;// 卖一量

    public int zjsj_buy;// 昨结算价

    public int zjsj_sell;

    public int jsj_buy;

    public int jsj_sell;

    public int ccl_buy;// 持仓量

    public int ccl_sell;

    public int cje_buy;// 成交额

    public int cje_sell;

    public int cjl_buy;// 成交量

    public int cjl_sell;

    public int msdj_buy;

    /**
     * Decimal length read as a byte right after msdj_buy in the bit 5 block; every later
     * *_decLen_* field follows the same value-then-length order on the wire.
     */
    public int msdj_decLen_buy;

    public int msdj_sell;

    public int msdj_decLen_sell;

    public int yhbdl_buy;// 隐含波动率

    public int yhbdl_decLen_buy;

    public int yhbdl_sell;

    public int yhbdl_decLen_sell;

    public int jgmgx_buy;// 价格敏感性

    public int jgmgx_decLen_buy;

    public int jgmgx_sell;

    public int jgmgx_decLen_sell;

    public int jgecmgx_buy;// 价格二次敏感性

    public int jgecmgx_decLen_buy;

    public int jgecmgx_sell;

    public int jgecmgx_decLen_sell;

    public int sjmgx_buy;// 时间敏感性

    public int sjmgx_decLen_buy;

    public int sjmgx_sell;

    public int sjmgx_decLen_sell;

    public int bdlmgx_buy;// 波动率敏感性

    public int bdlmgx_decLen_buy;

    public int bdlmgx_sell;

    public int bdlmgx_decLen_sell;

    public int wfxllmgx_buy;// 无风险利率敏感性

    public int wfxllmgx_decLen_buy;

    public int wfxllmgx_sell;

    public int wfxllmgx_decLen_sell;

    public int ggl_buy;// 杠杆率

    public int ggl_decLen_buy;

    public int ggl_sell;

    public int ggl_decLen_sell;

    public int sjggl_buy;// 实际杠杆率

    public int sjggl_decLen_buy;

    public int sjggl_sell;

    public int sjggl_decLen_sell;

    public int yjl_buy;// 溢价率

    public int yjl_decLen_buy;

    public int yjl_sell;

    public int yjl_decLen_sell;

    public int sjjz_buy;// 时间价值

    public int sjjz_decLen_buy;

    public int sjjz_sell;

    public int sjjz_decLen_sell;

    public int nzjz_buy;// 内在价值

    public int nzjz_decLen_buy;

    public int nzjz_sell;

    public int nzjz_decLen_sell;

    public int sjzhs_buy;// 实际转换率

    public int sjzhs_decLen_buy;

    public int sjzhs_sell;

    public int sjzhs_decLen_sell;

    /**
     * Read as a byte before the value in the bit 18 block, the only block with a per-side leading
     * type byte.
     */
    public int xsjtz_type_buy;// 下沉价特征

    public int xsjtz_buy;// 下沉价

    public int xsjtz_decLen_buy;

    public int xsjtz_type_sell;

    public int xsjtz_sell;

    public int xsjtz_decLen_sell;

    public int nhdqsjl_buy;// 年化到期时间率

    public int nhdqsjl_decLen_buy;

    public int nhdqsjl_sell;

    public int nhdqsjl_decLen_sell;

    public int wfxll_buy;// 无风险利率

    public int wfxll_decLen_buy;

    public int wfxll_sell;

    public int wfxll_decLen_sell;

    public int lsbdl_buy;// 历史波动率

    public int lsbdl_decLen_buy;

    public int lsbdl_sell;

    public int lsbdl_decLen_sell;

    public int fxsyl_buy;// 分析室溢率

    public int fxsyl_decLen_buy;

    public int fxsyl_sell;

    public int fxsyl_decLen_sell;

    /**
     * Returns the strike formatted with its own decimal length; both stay zero until a packet with
     * bit 20 set has been decoded.
     */
    public String getXqj() {
        return PriceFormatter.formatPrice(xqj, xqj_decLen);
    }

    /**
     * bs is a presence mask: each set bit says one block follows in the packet, and blocks appear
     * in ascending bit order. The packet must hold exactly the blocks whose bits are set, in that
     * order, or every later read is misaligned. Example: bs = 0x00100002 has bits 1 and 20 set, so
     * the call reads zx_buy and zx_sell, then xqj and xqj_decLen.
     */
    public void decode(PacketReader packetBuffer, int bs) {
        try {
            // The four code and name strings are read on every call regardless of bs, so each
            // packet must start with them.
            code_buy = packetBuffer.readString();
            name_buy = packetBuffer.readString();
            code_sell = packetBuffer.readString();
            name_sell = packetBuffer.readString();
            if (((bs >>> 0) & 1) != 0) {
                type = packetBuffer.readByte();
                decLen_buy = packetBuffer.readByte();
                cjdw_buy = packetBuffer.readShort();
                zshou_buy = packetBuffer.readInt();
                decLen_sell = packetBuffer.readByte();
                cjdw_sell = packetBuffer.readShort();
                zshou_sell = packetBuffer.readInt();
            }
            if (((bs >>> 1) & 1) != 0) {
                zx_buy = packetBuffer.readInt();
                zx_sell = packetBuffer.readInt();
            }
            // Open, high and low are read for the buy side first, then for the sell side, an order
            // that differs from the field declarations.
            if (((bs >>> 2) & 1) != 0) {
                kp_buy = packetBuffer.readInt();
                zg_buy = packetBuffer.readInt();
                zd_buy = packetBuffer.readInt();
                kp_sell = packetBuffer.readInt();
                zg_sell = packetBuffer.readInt();
                zd_sell = packetBuffer.readInt();
            }
            if (((bs >>> 3) & 1) != 0) {
                cje_buy = packetBuffer.readInt();
                cje_sell = packetBuffer.readInt();
            }
            if (((bs >>> 4) & 1) != 0) {
                cjl_buy = packetBuffer.readInt();
                cjl_sell = packetBuffer.readInt();
            }
            if (((bs >>> 5) & 1) != 0) {
                msdj_buy = packetBuffer.readInt();
                msdj_decLen_buy = packetBuffer.readByte();
                msdj_sell = packetBuffer.readInt();
                msdj_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 6) & 1) != 0) {
                yhbdl_buy = packetBuffer.readInt();
                yhbdl_decLen_buy = packetBuffer.readByte();
                yhbdl_sell = packetBuffer.readInt();
                yhbdl_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 7) & 1) != 0) {
                jgmgx_buy = packetBuffer.readInt();
                jgmgx_decLen_buy = packetBuffer.readByte();
                jgmgx_sell = packetBuffer.readInt();
                jgmgx_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 8) & 1) != 0) {
                jgecmgx_buy = packetBuffer.readInt();
                jgecmgx_decLen_buy = packetBuffer.readByte();
                jgecmgx_sell = packetBuffer.readInt();
                jgecmgx_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 9) & 1) != 0) {
                sjmgx_buy = packetBuffer.readInt();
                sjmgx_decLen_buy = packetBuffer.readByte();
                sjmgx_sell = packetBuffer.readInt();
                sjmgx_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 10) & 1) != 0) {
                bdlmgx_buy = packetBuffer.readInt();
                bdlmgx_decLen_buy = packetBuffer.readByte();
                bdlmgx_sell = packetBuffer.readInt();
                bdlmgx_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 11) & 1) != 0) {
                wfxllmgx_buy = packetBuffer.readInt();
                wfxllmgx_decLen_buy = packetBuffer.readByte();
                wfxllmgx_sell = packetBuffer.readInt();
                wfxllmgx_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 12) & 1) != 0) {
                ggl_buy = packetBuffer.readInt();
                ggl_decLen_buy = packetBuffer.readByte();
                ggl_sell = packetBuffer.readInt();
                ggl_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 13) & 1) != 0) {
                sjggl_buy = packetBuffer.readInt();
                sjggl_decLen_buy = packetBuffer.readByte();
                sjggl_sell = packetBuffer.readInt();
                sjggl_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 14) & 1) != 0) {
                yjl_buy = packetBuffer.readInt();
                yjl_decLen_buy = packetBuffer.readByte();
                yjl_sell = packetBuffer.readInt();
                yjl_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 15) & 1) != 0) {
                sjjz_buy = packetBuffer.readInt();
                sjjz_decLen_buy = packetBuffer.readByte();
                sjjz_sell = packetBuffer.readInt();
                sjjz_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 16) & 1) != 0) {
                nzjz_buy = packetBuffer.readInt();
                nzjz_decLen_buy = packetBuffer.readByte();
                nzjz_sell = packetBuffer.readInt();
                nzjz_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 17) & 1) != 0) {
                sjzhs_buy = packetBuffer.readInt();
                sjzhs_decLen_buy = packetBuffer.readByte();
                sjzhs_sell = packetBuffer.readInt();
                sjzhs_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 18) & 1) != 0) {
                xsjtz_type_buy = packetBuffer.readByte();
                xsjtz_buy = packetBuffer.readInt();
                xsjtz_decLen_buy = packetBuffer.readByte();
                xsjtz_type_sell = packetBuffer.readByte();
                xsjtz_sell = packetBuffer.readInt();
                xsjtz_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 19) & 1) != 0) {
                nhdqsjl_buy = packetBuffer.readInt();
                nhdqsjl_decLen_buy = packetBuffer.readByte();
                nhdqsjl_sell = packetBuffer.readInt();
                nhdqsjl_decLen_sell = packetBuffer.readByte();
            }
            // Bit 20 carries a single value with its length, not a buy and sell pair.
            if (((bs >>> 20) & 1) != 0) {
                xqj = packetBuffer.readInt();
                xqj_decLen = packetBuffer.readByte();
            }
            if (((bs >>> 21) & 1) != 0) {
                wfxll_buy = packetBuffer.readInt();
                wfxll_decLen_buy = packetBuffer.readByte();
                wfxll_sell = packetBuffer.readInt();
                wfxll_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 22) & 1) != 0) {
                lsbdl_buy = packetBuffer.readInt();
                lsbdl_decLen_buy = packetBuffer.readByte();
                lsbdl_sell = packetBuffer.readInt();
                lsbdl_decLen_sell = packetBuffer.readByte();
            }
            if (((bs >>> 23) & 1) != 0) {
                fxsyl_buy = packetBuffer.readInt();
                fxsyl_decLen_buy = packetBuffer.readByte();
                fxsyl_sell = packetBuffer.readInt();
                fxsyl_decLen_sell = packetBuffer.readByte();
            }
            // The tests jump from bit 24 to bit 27, so no block is read for bits 25 and 26.
            if (((bs >>> 24) & 1) != 0) {
                bc_buy = packetBuffer.readByte();
                bc_sell = packetBuffer.readByte();
            }
            // Prices arrive as buy-side bid, buy-side ask, sell-side bid, sell-side ask; the
            // volume block under bit 28 uses the same order.
            if (((bs >>> 27) & 1) != 0) {
                buy_yj_buy = packetBuffer.readInt();
                sell_yj_buy = packetBuffer.readInt();
                buy_yj_sell = packetBuffer.readInt();
                sell_yj_sell = packetBuffer.readInt();
            }
            if (((bs >>> 28) & 1) != 0) {
                buy_yl_buy = packetBuffer.readInt();
                sell_yl_buy = packetBuffer.readInt();
                buy_yl_sell = packetBuffer.readInt();
                sell_yl_sell = packetBuffer.readInt();
            }
            if (((bs >>> 29) & 1) != 0) {
                ccl_buy = packetBuffer.readInt();
                ccl_sell = packetBuffer.readInt();
            }
            if (((bs >>> 30) & 1) != 0) {
                jsj_buy = packetBuffer.readInt();
                jsj_sell = packetBuffer.readInt();
            }
            // The unsigned shift moves the sign bit down, so this test still works when bs is
            // negative.
            if (((bs >>> 31) & 1) != 0) {
                zjsj_buy = packetBuffer.readInt();
                zjsj_sell = packetBuffer.readInt();
            }
        } catch (Exception e) {
            // A read failure is only printed and the caller is not told. Fields read before the
            // failure keep their new values, and the rest keep whatever they held.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Column i owns td[i*4] to td[i*4+3], so td must hold at least 4 * fields.length slots.
     * Example: fields {"最新价", "买价"} writes td[0] and td[1] for i = 0, then td[4] to td[7] for i =
     * 1.
     */
    public void getData(String[] fields, String[] td, int[] color) {
        for (int i = 0; i < fields.length; i++) {
            // Bid and ask rows use all four slots: the buy side's price and volume, then the sell
            // side's price and volume.
            if (fields[i].equals("买价")) {
                td[i * 4] = PriceFormatter.formatPrice(buy_yj_buy, decLen_buy);
                td[i * 4 + 1] = Functions.formatVolume((long) buy_yl_buy);
                td[i * 4 + 2] = PriceFormatter.formatPrice(buy_yj_sell, decLen_sell);
                td[i * 4 + 3] = Functions.formatVolume((long) buy_yl_sell);
            } else if (fields[i].equals("卖价")) {
                td[i * 4] = PriceFormatter.formatPrice(sell_yj_buy, decLen_buy);
                td[i * 4 + 1] = Functions.formatVolume((long) sell_yl_buy);
                td[i * 4 + 2] = PriceFormatter.formatPrice(sell_yj_sell, decLen_sell);
                td[i * 4 + 3] = Functions.formatVolume((long) sell_yl_sell);
            } else if (fields[i].equals("最新价")) {
                td[i * 4] = PriceFormatter.formatPrice(zx_buy, decLen_buy);
                td[i * 4 + 1] = PriceFormatter.formatPrice(zx_sell, decLen_sell);
            } else if (fields[i].equals("成交量")) {
                td[i * 4] = Functions.formatVolume((long) cjl_buy);
                td[i * 4 + 1] = Functions.formatVolume((long) cjl_sell);
            } else if (fields[i].equals("涨跌")) {
                // A zero latest price or zero previous settlement shows "--" instead of a change.
                // Otherwise the scaled difference is formatted; for example, zx_buy 1050 and
                // zjsj_buy 1000 give 50, formatted with decLen_buy.
                if (zx_buy == 0 || zjsj_buy == 0)
                    td[i * 4] = "--";
                else
                    td[i * 4] = PriceFormatter.formatPrice(zx_buy - zjsj_buy, decLen_buy);
                if (zx_sell == 0 || zjsj_sell == 0)
                    td[i * 4 + 1] = "--";
                else
                    td[i * 4 + 1] = PriceFormatter.formatPrice(zx_sell - zjsj_sell, decLen_sell);
            } else if (fields[i].equals("涨跌幅%")) {
                // formatChangePercent receives the two raw scaled ints with no decimal length; no
                // zero check is made here, unlike the change row above.
                td[i * 4] = PriceFormatter.formatChangePercent(zx_buy, zjsj_buy);
                td[i * 4 + 1] = PriceFormatter.formatChangePercent(zx_sell, zjsj_sell);
            } else if (fields[i].equals("买量")) {
                // Some columns have no backing field and always show "--".
                td[i * 4] = "--";
                td[i * 4 + 1] = "--";
            } else if (fields[i].equals("卖量")) {
                td[i * 4] = "--";
                td[i * 4 + 1] = "--";
            } else if (fields[i].equals("持仓量")) {
                td[i * 4] = Functions.formatVolume((long) ccl_buy);
                td[i * 4 + 1] = Functions.formatVolume((long) ccl_sell);
            } else if (fields[i].equals("现量")) {
                td[i * 4] = "--";
                td[i * 4 + 1] = "--";
            } else if (fields[i].equals("隐波率")) {
                // Volatility and Greek rows use the decimal length stored beside each value, not
                // the side's price precision.
                td[i * 4] = PriceFormatter.formatPrice(yhbdl_buy, yhbdl_decLen_buy);
                td[i * 4 + 1] = PriceFormatter.formatPrice(yhbdl_sell, yhbdl_decLen_sell);
            } else if (fields[i].equals("Delta")) {
                td[i * 4] = PriceFormatter.formatPrice(jgmgx_buy, jgmgx_decLen_buy);
                td[i * 4 + 1] = PriceFormatter.formatPrice(jgmgx_sell, jgmgx_decLen_sell);
            } else if (fields[i].equals("Gamma")) {
                td[i * 4] = PriceFormatter.formatPrice(jgecmgx_buy, jgecmgx_decLen_buy);
                td[i * 4 + 1] = PriceFormatter.formatPrice(jgecmgx_sell, jgecmgx_decLen_sell);
            } else if (fields[i].equals("Vega")) {
                td[i * 4] = PriceFormatter.formatPrice(bdlmgx_buy, bdlmgx_decLen_buy);
                td[i * 4 + 1] = PriceFormatter.formatPrice(bdlmgx_sell, bdlmgx_decLen_sell);
            } else if (fields[i].equals("理论价")) {
                td[i * 4] = "--";
                td[i * 4 + 1] = "--";
            } else if (fields[i].equals("时间价值")) {
                td[i * 4] = PriceFormatter.formatPrice(sjjz_buy, sjjz_decLen_buy);
                td[i * 4 + 1] = PriceFormatter.formatPrice(sjjz_sell, sjjz_decLen_sell);
            } else if (fields[i].equals("更新时间")) {
                td[i * 4] = "--";
                td[i * 4 + 1] = "--";
            } else if (fields[i].equals("昨结算")) {
                td[i * 4] = PriceFormatter.formatPrice(zjsj_buy, decLen_buy);
                td[i * 4 + 1] = PriceFormatter.formatPrice(zjsj_sell, decLen_sell);
            } else if (fields[i].equals("最高价")) {
                td[i * 4] = PriceFormatter.formatPrice(zg_buy, decLen_buy);
                td[i * 4 + 1] = PriceFormatter.formatPrice(zg_sell, decLen_sell);
            } else if (fields[i].equals("最低价")) {
                td[i * 4] = PriceFormatter.formatPrice(zd_buy, decLen_buy);
                td[i * 4 + 1] = PriceFormatter.formatPrice(zd_sell, decLen_sell);
            } else if (fields[i].equals("涨停价")) {
                td[i * 4] = "--";
                td[i * 4 + 1] = "--";
            } else if (fields[i].equals("跌停价")) {
                td[i * 4] = "--";
                td[i * 4 + 1] = "--";
            } else if (fields[i].equals("昨持仓")) {
                td[i * 4] = "--";
                td[i * 4 + 1] = "--";
            } else {
                // Any unmatched column name fills its two slots with a "field not parsed"
                // placeholder, so a misspelled name shows on screen instead of failing.
                td[i * 4] = "没有解析的字段";
                td[i * 4 + 1] = "没有解析的字段";
            }
        }
    }

}
