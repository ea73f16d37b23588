/*
 * Holds one stock row from a packet: code, name, a scaled latest price with its decimal length,
 * and change and ratio values stored as hundredths. decode must run first. The getters then format
 * those fields, getColor picks a colour from the sign of zdf, and checkIsSelfStock caches a
 * watch-list lookup that isSelfStock returns later.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.PriceFormatter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
public class Stock3214Vo {
    public String code;
    public String name;
    public int den;
    public int zx;
    public static final int UP_COLOR_WHITE = SelfStock.UP_WHITE;
    public static final int DOWN_COLOR_WHITE = SelfStock.DOWN_WHITE;
    public int zdf, ldxs;

    private boolean isSelfStock;//是否是自选

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getZx() {
        return PriceFormatter.formatPrice(zx, den);
    }

    /**
     * 涨跌幅
     */
    public float getZdf() {
        // zdf is in hundredths, so 256 gives 2.56.
        return zdf / 100f;
    }

    /**
     * 量比
     */
    public float getLdxs() {
        return ldxs / 100f;
    }

    /**
     * 颜色
     */
    public int getColor() {
        // Grey is kept for zero, so only a strictly positive or negative change gets the up or
        // down colour.
        int color = 0xff888888;
        if (zdf == 0) {
            color = 0xff888888;
        } else if (zdf > 0) {
            color = UP_COLOR_WHITE;
        } else
            color = DOWN_COLOR_WHITE;
        return color;

    }

    /**
     * Returns true only when all six reads finish; on failure, fields already read keep their new
     * values.
     */
    public boolean decode(PacketReader in) {
        boolean sucess = false;
        try {
            code = in.readString();//股票代码
            name = in.readString();
            den = in.readByte();
            zx = in.readInt();
            zdf = in.readInt();
            ldxs = in.readInt();
            sucess = true;
        } catch (Exception e) {
            sucess = false;
            ThrowableExtension.printStackTrace(e);
        }
        return sucess;
    }

    /**
     * 判断当前代码是否为自选股
     */
    public void checkIsSelfStock() {
        // Uses code from the last decode; until this runs, isSelfStock stays false.
        SelfSelectedStockManager ssManager = SelfSelectedStockManager.getInstance();
        if (ssManager.isSelfStock(code)) {
            isSelfStock = true;
        } else {
            isSelfStock = false;
        }
    }

    public boolean isSelfStock() {
        return isSelfStock;
    }

}
