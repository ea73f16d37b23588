/*
 * Holds a list of Capital entries, each giving a total cost value and an asset value as strings
 * under IndexedField keys, with plain accessors on both levels.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.ClassBinding;
import com.android.dazhihui.request.binding.IndexedField;

import java.util.List;

@ClassBinding
public class Bean11104_12132 extends BindingResult {
    
    /**
     * Unlike the Capital fields, this annotation has no key. The list stays null until set, so a
     * caller that iterates it must check for null first.
     */
    @IndexedField
    private List<Capital> capitalList;

    public static class Capital{
        /**
         * 成本总值。
         */
        @IndexedField(key= "1078")
        private String str1078;
        
        /**
         * 资产值（元）。
         */
        @IndexedField(key= "1415")
        private String str1415;

        public String getStr1415() {
            return str1415;
        }

        public void setStr1415(String str1415) {
            this.str1415 = str1415;
        }

        public String getStr1078() {
            return str1078;
        }

        public void setStr1078(String str1078) {
            this.str1078 = str1078;
        }
        
    }
    
    public List<Capital> getCapitalList() {
        return capitalList;
    }

    public void setCapitalList(List<Capital> capitalList) {
        this.capitalList = capitalList;
    }

}
