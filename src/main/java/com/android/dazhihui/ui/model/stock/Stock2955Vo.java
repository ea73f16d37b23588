package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;

/**
 * One stock row of a 2955 answer (a list of stocks by code or by market list). The answer starts
 * with the list id, the mask of the fields served, the total and the row count; each row holds
 * code, name, decimals, type, previous close, open, latest, high, low and amount (compact), then the
 * values of each bit set in the mask, in bit order (see {@link #decodeExtra}).
 */
public class Stock2955Vo {
    /** Bits of the field mask and the value each adds after the base fields. */
    public static final int FIELD_VOLUME = 1;           // bit 0: 成交量 (compact)
    public static final int FIELD_INNER = 1 << 1;       // bit 1: 内盘
    public static final int FIELD_WB = 1 << 2;          // bit 2: 委比
    public static final int FIELD_LB = 1 << 3;          // bit 3: 量比
    public static final int FIELD_HS = 1 << 4;          // bit 4: 换手率
    public static final int FIELD_ZSU = 1 << 5;         // bit 5: 涨速
    public static final int FIELD_SYL = 1 << 6;         // bit 6: 市盈率
    public static final int FIELD_GGSM = 1 << 7;        // bit 7: 个股说明标记
    public static final int FIELD_SJL = 1 << 8;         // bit 8: 市净率
    public static final int FIELD_ZF5 = 1 << 9;         // bit 9: 5分钟涨跌幅
    public static final int FIELD_ZJLR = 1 << 10;       // bit 10: 当日资金流入
    public static final int FIELD_DDX = 1 << 11;        // bit 11: DDX
    public static final int FIELD_ZJLC = 1 << 12;       // bit 12: 当日资金流出
    public static final int FIELD_DDY = 1 << 13;        // bit 13: DDY
    public static final int FIELD_DDZ = 1 << 14;        // bit 14: DDZ
    public static final int FIELD_LOAN = 1 << 15;       // bit 15: 融资融券标的 (0/1)

    public String code;
    public String name;
    public int decLen;
    public int type;
    public int zshou;
    public int kp;
    public int zx;
    public int zg;
    public int zd;
    public int cje;
    public int cjl;
    public int np;
    public int wb;
    public int lb;
    public int hs;
    public int zsu;
    public int syl;
    public int ggsm;
    public int sjl;
    public int zf5;
    public int drzjlr;
    public int ddx;
    public int drzjlc;
    public int ddy;
    public int ddz;
    public boolean isLoanable;

    /**
     * Reads one row. id is the list id of the answer and mask its field mask; returns false when
     * the packet ends before the row.
     */
    public boolean decode(PacketReader in, int id, int mask) {
        if (in.available() <= 0) {
            return false;
        }
        decodeBase(in);
        decodeExtra(in, mask);
        return true;
    }

    protected void decodeBase(PacketReader in) {
        this.code = in.readString();
        this.name = in.readString();
        this.decLen = in.readByte();
        this.type = in.readByte();
        this.zshou = in.readIntLE();
        this.kp = in.readIntLE();
        this.zx = in.readIntLE();
        this.zg = in.readIntLE();
        this.zd = in.readIntLE();
        this.cje = in.readIntLE();
    }

    /**
     * The values of the low 16 mask bits in bit order, sized as the app's 2955 readers take them
     * (SelfSelectedStockScreen, AddWarningFragment): 0 a short, then the volume; 3 to 6 a short
     * each; 7 a byte; 8 two ints; 10 four ints; 11 two shorts, three ints and two bytes; 12 eight
     * ints; 15 a byte; the others an int. Each field takes its bit's first value; fields whose bit is
     * clear are reset.
     */
    protected void decodeExtra(PacketReader in, long mask) {
        skip(in, (mask & FIELD_VOLUME) != 0 ? 2 : 0);
        this.cjl = (mask & FIELD_VOLUME) != 0 ? in.readIntLE() : 0;
        this.np = (mask & FIELD_INNER) != 0 ? in.readIntLE() : 0;
        this.wb = (mask & FIELD_WB) != 0 ? in.readIntLE() : 0;
        this.lb = (mask & FIELD_LB) != 0 ? in.readUnsignedShort() : 0;
        this.hs = (mask & FIELD_HS) != 0 ? in.readUnsignedShort() : 0;
        this.zsu = (mask & FIELD_ZSU) != 0 ? in.readShort() : 0;
        this.syl = (mask & FIELD_SYL) != 0 ? in.readShort() : 0;
        this.ggsm = (mask & FIELD_GGSM) != 0 ? in.readByte() : 0;
        this.sjl = (mask & FIELD_SJL) != 0 ? in.readIntLE() : 0;
        skip(in, (mask & FIELD_SJL) != 0 ? 4 : 0);
        this.zf5 = (mask & FIELD_ZF5) != 0 ? in.readIntLE() : 0;
        this.drzjlr = (mask & FIELD_ZJLR) != 0 ? in.readIntLE() : 0;
        skip(in, (mask & FIELD_ZJLR) != 0 ? 12 : 0);
        this.ddx = (mask & FIELD_DDX) != 0 ? in.readShort() : 0;
        skip(in, (mask & FIELD_DDX) != 0 ? 16 : 0);
        this.drzjlc = (mask & FIELD_ZJLC) != 0 ? in.readIntLE() : 0;
        skip(in, (mask & FIELD_ZJLC) != 0 ? 28 : 0);
        this.ddy = (mask & FIELD_DDY) != 0 ? in.readIntLE() : 0;
        this.ddz = (mask & FIELD_DDZ) != 0 ? in.readIntLE() : 0;
        this.isLoanable = (mask & FIELD_LOAN) != 0 && in.readByte() != 0;
    }

    private static void skip(PacketReader in, int bytes) {
        for (int i = 0; i < bytes; i++) {
            in.readByte();
        }
    }
}
