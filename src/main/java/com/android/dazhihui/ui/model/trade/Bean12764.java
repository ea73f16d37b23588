/*
 * Holds one status string under an IndexedField key, with plain accessors. It stays null until
 * set, and the status is kept as raw text for the caller to interpret.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.ClassBinding;
import com.android.dazhihui.request.binding.IndexedField;

@ClassBinding
public class Bean12764 extends BindingResult {

    /**
     * 302安全设备验证状态
     */
    @IndexedField(key = "1739")
    private String str1739;

    public String getStr1739() {
        return str1739;
    }

    public void setStr1739(String str1739) {
        this.str1739 = str1739;
    }
}
