/*
 * Requests and decodes the 3331 detail for one stock, but only when isSanBanFaXing accepts it.
 * decode reads the header and then the content through the superclass. getDetailArray picks a
 * label array by faXingState without its first entry. getDetailResult and getDetailColor map the
 * same keys to values and colors.
 */
package com.android.dazhihui.ui.model.stock;

import android.content.res.Resources;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 新三板辅助界面数据解析
 */
public class Stock3331Vo extends SanBanFaXing {
    private StockVo stock;
    /**
     * Reused buffers that are reallocated only when the key count changes. A later call therefore
     * overwrites the array that an earlier call returned.
     */
    private String[] result;
    private int[] colors;

    Stock3331Vo(StockVo stock) {
        super(3331);
        this.stock = stock;
    }

    public PacketWriter getWrap() {
        // Returns null when the stock is not accepted, so callers must check before sending.
        if (isSanBanFaXing(stock)) {
            PacketWriter packetWriter = new PacketWriter(3331);
            packetWriter.writeString(stock.getCode());//证券代码
            packetWriter.writeLong(0x3ffL);//数据标识
            return packetWriter;
        } else {
            return null;
        }
    }

    public boolean decode(byte[] data) {
        Functions.debugLog();
        PacketReader packetReader = new PacketReader(data);
        // The && short-circuits, so the content is parsed only after the header parses.
        return parseHeader(packetReader) && parseContent(packetReader);
    }

    public boolean isValid() {
        return isSanBanFaXing(stock);
    }

    public String[] getDetailArray(Resources resources) {
        // With this switch off, null is returned whatever the state.
        if (!AppConfig.isSupportThreeMarketStock20200107()) {
            return null;
        }
        // Only states 73 and 70 pick a label array; any other state yields null.
        if (faXingState == 73) {
            return removeFirst(resources.getStringArray(R.array.xinsanban_faxing_xunjia));
        } else if (faXingState == 70) {
            return removeFirst(resources.getStringArray(R.array.xinsanban_faxing_shengou));
        } else {
            return null;
        }
    }

    private String[] removeFirst(String[] sanbanFaxingXunjia) {
        // A null array or one of length 0 or 1 is returned as given. Four labels give the last
        // three.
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
        return 0xff7c8794;
    }
}
