/*
 * Holds a single fund code string under an IndexedField key, with a setter and getter that store
 * and return it unchanged; it stays null until set.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.ClassBinding;
import com.android.dazhihui.request.binding.IndexedField;

@ClassBinding
public class Bean12154 extends BindingResult {
    /**
     * 基金代码
     */
    @IndexedField(key = "6187")
    private String str6187;

    public void setStr6187(String str6187) {
        this.str6187 = str6187;
    }

    public String getStr6187() {
        return str6187;
    }
}
