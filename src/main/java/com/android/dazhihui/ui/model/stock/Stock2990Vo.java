package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;

/**
 * One stock row of a 2990 answer (or of a 3402 answer, whose field mask is 64 bits): the 2955 row
 * ({@link Stock2955Vo}) with a 32-bit mask whose upper bits add the leading stock of a plate
 * (bit 20), the occupied days of a repo (bit 22) and the 8-byte extended status (bit 29).
 */
public class Stock2990Vo extends Stock2955Vo {
    public static final int FIELD_LEADER = 1 << 20;
    public static final int FIELD_OCCUPY_DAY = 1 << 22;
    public static final int FIELD_EXT_STATUS = 1 << 29;

    /** Bits of the extended status. */
    public static final long STATUS_KC = 1L;
    public static final long STATUS_CDR = 1L << 1;
    public static final long STATUS_GDR = 1L << 2;
    public static final long STATUS_CY = 1L << 3;
    public static final long STATUS_CY_ZC = 1L << 4;
    public static final long STATUS_BJ = 1L << 5;

    /** The plate's leading stock: its code (the module id), name, decimals, latest and change. */
    public int cfg;
    public String up_cfg_name;
    public int up_cfg_decLen;
    public int up_cfg_zx;
    public int up_cfg_zf;
    public int actual_occupy_day;
    public long extendedStatus;
    public boolean isKStock;
    public boolean isCDR;
    public boolean gdr;
    public boolean isChuangYe;
    public boolean isChuangYeZhuCe;
    public boolean isBJStock;

    @Override
    public boolean decode(PacketReader in, int id, int mask) {
        return decode(in, id, mask & 0xFFFFFFFFL);
    }

    public boolean decode(PacketReader in, int id, long mask) {
        if (in.available() <= 0) {
            return false;
        }
        decodeBase(in);
        decodeExtra(in, mask);
        if ((mask & FIELD_LEADER) != 0) {
            this.cfg = in.readIntLE();
            this.up_cfg_name = in.readString();
            this.up_cfg_decLen = in.readByte();
            this.up_cfg_zx = in.readIntLE();
            this.up_cfg_zf = in.readIntLE();
        }
        this.actual_occupy_day = (mask & FIELD_OCCUPY_DAY) != 0 ? in.readIntLE() : 0;
        this.extendedStatus = (mask & FIELD_EXT_STATUS) != 0 ? in.readLongLE() : 0L;
        this.isKStock = (extendedStatus & STATUS_KC) != 0;
        this.isCDR = (extendedStatus & STATUS_CDR) != 0;
        this.gdr = (extendedStatus & STATUS_GDR) != 0;
        this.isChuangYe = (extendedStatus & STATUS_CY) != 0;
        this.isChuangYeZhuCe = (extendedStatus & STATUS_CY_ZC) != 0;
        this.isBJStock = (extendedStatus & STATUS_BJ) != 0;
        return true;
    }
}
