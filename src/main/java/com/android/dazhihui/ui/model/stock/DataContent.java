/*
 * Holds a result set: a count, a list of ShuXingData records, a list of ShuJuData rows and an
 * extra Obj string, all as public fields with no checks. Each row pairs a long ShiJian with a list
 * of floats. Rows count as equal when their ShiJian values match, and update lets a newer row's
 * values overwrite an existing row's values in place.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

public class DataContent {
    public int ZongGeShu;
    public List<ShuXingData> ShuXing;
    public List<ShuJuData> ShuJu;
    public String Obj;

    public static class ShuJuData {
        public long ShiJian;
        public List<Float> JieGuo;

        /**
         * Equality and hashCode use only ShiJian, so an item keeps its hash when update replaces
         * its JieGuo.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            ShuJuData shuJuData = (ShuJuData) obj;

            return ShiJian == shuJuData.ShiJian;

        }

        @Override
        public int hashCode() {
            // Folds the high 32 bits into the low 32. For example, ShiJian 0x100000002 gives
            // 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
            return (int) (ShiJian ^ (ShiJian >>> 32));
        }

        public void update(ShuJuData newData) {
            // A null row, a null JieGuo or an empty JieGuo leaves this row's values untouched, so
            // an update that carries no values cannot erase the existing ones.
            if (newData != null && newData.JieGuo != null && newData.JieGuo.size() != 0) {
                if (JieGuo == null) {
                    JieGuo = new ArrayList<>();
                } else {
                    // The existing list is reused and emptied rather than swapped out, so any code
                    // holding a reference to JieGuo sees the new values.
                    JieGuo.clear();
                }
                JieGuo.addAll(newData.JieGuo);
            }
        }
    }

    public static class ShuXingData {
        public int ShuXing;
        public long JingDu;
        public int KuoZhanShuXing;
        public int LeiXing;
        public int YouXiaoWeiZhi;
        public String MingCheng;
        public int BianLiangWeiZhi;
        public long KuanDu;
        public int DuiQi;
        public long YanSe;
        public int YiDong;
        public int CengCi;
    }
}
