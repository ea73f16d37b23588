/*
 * Decodes a packet describing up to three linked listings, a DR block, a base block and an ADR
 * block, plus one trailing int, and derives display strings from them. Each block starts with its
 * code string, and the rest of the block is read only when that code is non-empty. The
 * conversion-price and premium getters combine the DR block's conversion price with the base
 * price, both scaled by the base's decimal length. They return "--" when either formatted string
 * comes back as "--".
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.PriceFormatter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 股票的ADR
 *
 */
public class Stock3216Vo {

    /**
     * DR信息
     */
    public String codeCDR, nameCDR;
    public int zlCDR, denCDR, zxCDR, zdfCDR, zhjgCDR, zhblCDR;//转换比例

    /**
     * BASE信息
     */
    public String codeBase, nameBase;
    public int denBase, zxBase, zdfBase;

    /**
     * ADR信息
     */
    public String codeADR, nameADR;
    public int zlADR, denADR, zxADR, zdfADR, zhjgADR, zhblADR;//转换比例

    /**
     * ADDCDR
     */
    public int cdrAdd;

    /**
     * 涨跌
     */
    public static final int UP_COLOR_WHITE = SelfStock.UP_WHITE;
    public static final int DOWN_COLOR_WHITE = SelfStock.DOWN_WHITE;

    public boolean decode(PacketReader in) {
        boolean sucess = false;
        // Integer.MAX_VALUE marks that no base block was read, and getzsj checks for it. It stays
        // set when codeBase is empty or when reading fails before the base block.
        denBase = Integer.MAX_VALUE;
        try {
            codeCDR = in.readString();//股票代码
            // TextUtils.isEmpty treats null and "" alike; an empty code means no further data for
            // this block, and skipping its reads keeps the next block aligned.
            if (!TextUtils.isEmpty(codeCDR)) {
                nameCDR = in.readString();//股票名称
                zlCDR = in.readInt();
                denCDR = in.readByte();
                zxCDR = in.readInt();
                zdfCDR = in.readInt();
                zhjgCDR = in.readInt();
                zhblCDR = in.readInt();
            }
            codeBase = in.readString();
            if (!TextUtils.isEmpty(codeBase)) {
                nameBase = in.readString();
                denBase = in.readByte();
                zxBase = in.readInt();
                zdfBase = in.readInt();
            }
            codeADR = in.readString();
            if (!TextUtils.isEmpty(codeADR)) {
                nameADR = in.readString();
                zlADR = in.readInt();
                denADR = in.readByte();
                zxADR = in.readInt();
                zdfADR = in.readInt();
                zhjgADR = in.readInt();
                zhblADR = in.readInt();
            }
            // cdrAdd is read on every call, after all three blocks.
            cdrAdd = in.readInt();
            sucess = true;
        } catch (Exception e) {
            sucess = false;
            ThrowableExtension.printStackTrace(e);
        }
        return sucess;
    }

    /**
     * 折合比例
     */
    public float getZhblCDR() {
        // zhblCDR is in ten-thousandths, so 15000 gives 1.5.
        return zhblCDR / 10000f;
    }

    /**
     * ZX:基础证券当前价
     */
    public String getZxBase() {
        return PriceFormatter.formatPrice(zxBase, denBase);
    }

    /**
     * YJ:转换价格-基础证券当前价
     */
    public String getyj() {
        // Both inputs are formatted strings parsed back to float. Example: a zsj of "12.50" and a
        // zx of "10.00" give 2.5, formatted to two decimals.
        String zsj = getzsj();
        String zx = getZxBase();
        if (zsj.equals("--") || zx.equals("--"))
            return "--";
        return "" + PriceFormatter.formatDecimal(Float.valueOf(zsj) - Float.valueOf(zx), 2);
    }

    /**
     * YJL:(转换价格-基础证券当前价)/基础证券当前价
     */
    public String getyjl() {
        String zsj = getzsj();
        String zx = getZxBase();
        if (zsj.equals("--") || zx.equals("--"))
            return "--";
        // Example: 12.50 and 10.00 give (12.5 - 10) * 100 / 10 = 25, formatted to two decimals
        // with "%" appended.
        return PriceFormatter.formatDecimal((Float.valueOf(zsj) - Float.valueOf(zx)) * 100 / Float.valueOf(zx), 2) + "%";
    }

    public int getyjColor() {
        String val = getyj();
        int color = 0xff888888;
        // The colour is read from the text of getyj: "--" and "0.00" are grey, a leading minus is
        // down, and anything else is up.
        if (val.equals("--") || val.equals("0.00")) {
            color = 0xff888888;
        } else if (!val.startsWith("-")) {
            color = UP_COLOR_WHITE;
        } else
            color = DOWN_COLOR_WHITE;
        return color;
    }

    /**
     * ZSJ:转换价格
     */
    public String getzsj() {
        // The conversion price comes from the DR block but is scaled with the base's decimal
        // length. When no base block was read, the price becomes 0 while MAX_VALUE is still passed
        // as the length.
        int price = denBase == Integer.MAX_VALUE ? 0 : zhjgCDR;
        return PriceFormatter.formatPrice(price, denBase);
    }

    public String getAdd() {
        return String.valueOf(cdrAdd);
    }

    public String getZhuanhuan() {
        if (zhblCDR == 0) {
            return "--";
        } else {
            // Example: 12345 gives 1.2345, which rounds half up to 1.23; zero returns "--"
            // instead.
            return String.valueOf(BigDecimal.valueOf(zhblCDR * 1.0 / 10000).setScale(2, RoundingMode.HALF_UP));
        }
    }
}
