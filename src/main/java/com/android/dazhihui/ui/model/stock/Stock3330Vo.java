/*
 * Builds 3330 list requests for 新三板 issuance data. It fills parallel text and color arrays from
 * the fields that SanBanFaXing has parsed.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketWriter;

/**
 * 新三板发行信息和新三板辅助界面数据解析
 */
public class Stock3330Vo extends SanBanFaXing {

    public Stock3330Vo() {
        super(3330);
    }

    @Override
    protected int getColor(String key) {
        // Every key gets the same fixed ARGB color.
        return 0xff7c8794;
    }

    /**
     * The fields are written in a fixed order: market and count as shorts, then sortType,
     * requestCount and pos as ints, then dataField as a long.
     */
    public static PacketWriter getWrap(int market, int count, int requestCount, int pos, long dataField, int sortType) {
        PacketWriter packetWriter = new PacketWriter(3330);
        packetWriter.writeShort(market);//市场
        packetWriter.writeShort(count);//stockNums
        packetWriter.writeInt(sortType);//sortId
        packetWriter.writeInt(requestCount);
        packetWriter.writeInt(pos);//start
        packetWriter.writeLong(dataField);
        return packetWriter;
    }

    public void getData(String[] keys, String[] result, int[] colors) {
        for (int i = 0; i < keys.length; i++) {
            // Slot 0 always reads "发行简称" whatever keys[0] holds. result and colors must be at
            // least keys.length long.
            result[i] = getData(i == 0 ? "发行简称" : getFullName(keys[i]));
            colors[i] = getColor(keys[i]);
        }
    }
}
