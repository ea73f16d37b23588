/*
 * Holds a document number, the document content and a subscription code as strings, each bound by
 * an IndexedField key, with accessors that store and return them unchanged.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.IndexedField;

/**
 * 新股中签ResponseBean
 */
public class Bean22028 extends BindingResult {

    /**
     * 	单据编号
     */
    @IndexedField(key = "1123")
    private String str1123;

    /**
     * 	单据内容
     */
    @IndexedField(key = "6001")
    private String str6001;

    /**
     * 	申购代码
     */
    @IndexedField(key = "6203")
    private String str6203;

    /**
     * No validation happens here: any string, including null or empty, is stored as given.
     */
    public void setStr6203(String str6203) {
        this.str6203 = str6203;
    }
    
    public String getStr6203() {
        return str6203;
    }

    public String getStr6001() {
        return str6001;
    }

    public void setStr6001(String str6001) {
        this.str6001 = str6001;
    }

    public String getStr1123() {
        return str1123;
    }

    public void setStr1123(String str1123) {
        this.str1123 = str1123;
    }

}
