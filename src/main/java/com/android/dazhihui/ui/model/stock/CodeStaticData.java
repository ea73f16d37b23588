/*
 * Decodes one code's static data from a PacketReader in a fixed field order, keeping six values
 * and reading past the rest so the position stays aligned. A null reader changes nothing. The
 * reader is closed after the trailing block is tried; if an earlier read throws, close is not
 * reached.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;

public class CodeStaticData {
    private String realCode;// 真实代码
    private String name;// 名称
    private int stockType = 0;// 股票类型
    private int decimal;// 小数位数
    private int rankType;
    private int transferType;

    public String getName() {
        return name;
    }

    public String getRealCode() {
        return realCode;
    }

    public int getStockType() {
        return stockType;
    }

    public int getDecimal() {
        return decimal;
    }

    public int getRankType() {
        return rankType;
    }

    public int getTransferType() {
        return transferType;
    }

    public void decode(PacketReader in) {
        if (in != null) {
            this.realCode = in.readString();
            this.name = in.readString();
            this.stockType = in.readByte();
            this.decimal = in.readByte();
            // skip fields that are not kept
            in.readUnsignedShort();
            in.readIntLE();
            in.readIntLE();
            in.readIntLE();
            in.readIntLE();
            in.readIntLE();
            in.readByte();
            in.readIntLE();
            // rankType is read before the guarded block, so it is kept even when the trailing
            // fields fail.
            this.rankType = in.readByte();
            // trailing fields may be missing
            try {
                in.readUnsignedShort();
                in.readIntLE();
                in.readString();
                in.readUnsignedShort();
                // Set only when the four reads before it succeed; otherwise transferType keeps its
                // prior value, 0 for a new object.
                this.transferType = in.readByte();
            } catch (Exception e) {
            } finally {
                in.close();
            }
        }
    }

}
