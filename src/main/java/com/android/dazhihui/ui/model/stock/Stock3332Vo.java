/*
 * Builds 3332 list requests for in-session offer (要约) data. It fills parallel text and color
 * arrays from the fields that SanBanYaoYue has parsed.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketWriter;

/**
 * 盘中要约界面数据解析
 */
public class Stock3332Vo extends SanBanYaoYue {

    public Stock3332Vo() {
        super(3332);
    }

    /**
     * The fields are written in a fixed order: market and count as shorts, then sortType,
     * requestCount and pos as ints, then dataField as a long.
     */
    public static PacketWriter getWrap(int market, int count, int requestCount, int pos, long dataField, int sortType) {
        PacketWriter packetWriter = new PacketWriter(3332);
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
            // Slot 0 always reads "要约简称". Both output arrays must be at least keys.length long.
            result[i] = getData(i == 0 ? "要约简称" : getFullName(keys[i]));
            colors[i] = getColor(keys[i]);
        }
    }
}
