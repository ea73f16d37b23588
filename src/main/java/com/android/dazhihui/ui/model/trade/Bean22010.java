/*
 * Holds one string under the IndexedField key shown, with a getter and setter that pass it through
 * unchanged; it stays null until set.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.IndexedField;

public class Bean22010 extends BindingResult {

    @IndexedField(key= "6225")
    private String str6225;

    public String getStr6225() {
        return str6225;
    }


    public void setStr6225(String str6225) {
        this.str6225 = str6225;
    }
    
}
