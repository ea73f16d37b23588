/*
 * Decodes a fixed-order record that links a code to a base code, with depository details, three
 * int dates and several float ratios, then formats the conversion ratio. Every field is read on
 * each decode call, with no optional blocks, and decode must run before getZh.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 股票的CDRRelation
 *
 */
public class Stock3217Vo {

    /**
     * 证券代码
     * 证券中文名称
     * 现钞申购/现钞赎回
     * 实物赎回
     * 现钞代码
     * 实物代码
     * 寄存人代码
     * 寄存人全称
     * 开始交易日
     * 结束交易日
     * CDR上市日期
     * 托管费比例(‰)
     * DR折算比例(系数)
     * 基础证券折算比例(系数)
     */
    public String code, name, baseCode, nameISIN, depositoryCode, depositoryName;
    public int startDate, endDate, listDate;
    /**
     * These floats are read in the order decode uses, which differs from this declaration order.
     */
    public float cdr2base, base2cdr, trusteeshipRate, dr2baseRate, base2drRate;

    public boolean decode(PacketReader in) {
        boolean sucess = false;
        try {
            code = in.readString();
            name = in.readString();
            cdr2base = in.readFloat();
            base2cdr = in.readFloat();
            nameISIN = in.readString();
            baseCode = in.readString();

            depositoryCode = in.readString();
            depositoryName = in.readString();
            startDate = in.readInt();
            endDate = in.readInt();
            listDate = in.readInt();
            trusteeshipRate = in.readFloat();

            dr2baseRate = in.readFloat();
            base2drRate = in.readFloat();
            sucess = true;
        } catch (Exception e) {
            sucess = false;
            ThrowableExtension.printStackTrace(e);
        }
        return sucess;
    }

    /**
     * 转换 两位小数
     */
    public String getZh() {
        if (base2cdr == 0 || cdr2base == 0) {
            return "--";
        }
        // Example: cdr2base 10 and base2cdr 4 give 2.5, shown as "2.50"; the double's exact binary
        // value is rounded half up.
        return new BigDecimal((double) cdr2base / base2cdr).setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * 去掉末尾的零
     */
    private String getFloatString(float f) {
        // Example: 1.50f gives "1.5" and 100f gives "100", because toPlainString avoids the
        // exponent form that stripping zeros would otherwise produce.
        return BigDecimal.valueOf(f).stripTrailingZeros().toPlainString();
    }
}
