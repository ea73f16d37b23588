/*
 * Requests and decodes the 3333 offer detail for one stock, but only when isSanBanYaoYue accepts
 * it. decode reads the header and then the content through the superclass. getDetailArray picks a
 * label array by yaoYueDirection without its first entry. getDetailResult and getDetailColor map
 * the same keys to values and colors.
 */
package com.android.dazhihui.ui.model.stock;

import android.content.res.Resources;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 盘中要约界面数据解析
 */
public class Stock3333Vo extends SanBanYaoYue {
    private StockVo stock;
    /**
     * Reused buffers that are reallocated only when the key count changes, so each call overwrites
     * the array that an earlier call returned.
     */
    private String[] result;
    private int[] colors;

    Stock3333Vo(StockVo stock) {
        super(3333);
        this.stock = stock;
    }

    public PacketWriter getWrap() {
        // Returns null for a stock that is not accepted, so callers must check before sending.
        if (isSanBanYaoYue(stock)) {
            PacketWriter packetWriter = new PacketWriter(3333);
            packetWriter.writeString(stock.getCode());//证券代码
            packetWriter.writeLong(0x1ffL);//数据标识
            return packetWriter;
        } else {
            return null;
        }
    }

    public boolean decode(byte[] data) {
        Functions.debugLog();
        PacketReader packetReader = new PacketReader(data);
        // The content is parsed only if the header parse returns true.
        return parseHeader(packetReader) && parseContent(packetReader);
    }

    public boolean isValid() {
        return isSanBanYaoYue(stock);
    }

    public String[] getDetailArray(Resources resources) {
        if (!AppConfig.isSupportThreeMarketStock20200107()) {
            return null;
        }
        // Even with the switch on, the stock must pass isValid. Direction 1 or 2 picks an array,
        // and any other value gives null.
        if (isValid()) {
            if (yaoYueDirection == 1) {
                return removeFirst(resources.getStringArray(R.array.xinsanban_yaoyue_shougou));
            } else if (yaoYueDirection == 2) {
                return removeFirst(resources.getStringArray(R.array.xinsanban_yaoyue_huigou));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private String[] removeFirst(String[] sanbanFaxingXunjia) {
        // A null array or one of length 0 or 1 is returned unchanged. Otherwise the first label is
        // dropped, so three labels become two.
        if (sanbanFaxingXunjia != null && sanbanFaxingXunjia.length > 1) {
            String[] complete = new String[sanbanFaxingXunjia.length - 1];
            System.arraycopy(sanbanFaxingXunjia, 1, complete, 0, complete.length);
            sanbanFaxingXunjia = complete;
        }
        return sanbanFaxingXunjia;
    }

    public String[] getDetailResult(String[] keys) {
        if (result == null || result.length != keys.length) {
            result = new String[keys.length];
        }
        for (int i = 0; i < keys.length; i++) {
            result[i] = getData(getFullName(keys[i]));
        }
        return result;
    }

    public int[] getDetailColor(String[] keys) {
        if (colors == null || colors.length != keys.length) {
            colors = new int[keys.length];
        }
        for (int i = 0; i < keys.length; i++) {
            colors[i] = getColor(keys[i]);
        }
        return colors;
    }

    @Override
    protected int getColor(String key) {
        // Every key gets the same fixed ARGB color.
        return 0xff7c8794;
    }
}
