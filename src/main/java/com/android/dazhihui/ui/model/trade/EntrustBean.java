/*
 * Holds one entrust record as strings under IndexedField keys: the security code, the ordered and
 * filled quantities, a status or cancelled quantity, an amount, an operation label, the entrust
 * time and the average fill price. Each value has a getter and a setter that pass it through
 * unchanged. Parsing quantities, prices and times is left to callers, and every field stays null
 * until set.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.ClassBinding;
import com.android.dazhihui.request.binding.IndexedField;

/**
 * 北交所委托查询
 * 
 */
@ClassBinding
public class EntrustBean extends BindingResult {

    /**
     * 	证券代码。
     */
    @IndexedField(key= "1042")
    private String str1042;
    
    /**
     * 	委托数量。
     */
    @IndexedField(key= "1208")
    private String str1208;
    
    /**
     * 	成交数量。
     */
    @IndexedField(key= "1396")
    private String str1396;
    
    /**
     * 	当前状态。/撤单数量
     */
    @IndexedField(key= "6220")
    private String str6220;
  
    /**
     * 	转让资金。/委托金额
     */
    @IndexedField(key= "6224")
    private String str6224;
    
    /**
     * 	操作说明。/操作名称
     */
    @IndexedField(key= "6221")
    private String str6221;
    
    /**
     * 	委托时间
     */
    @IndexedField(key= "1864")
    private String str1864;
    
    /**
     * 	成交均价
     */
    @IndexedField(key= "1800")
    private String str1800;
    
    /**
     * Several fields have two meanings in their notes: status or cancelled quantity, transfer
     * funds or entrust amount, and operation note or name. The bean keeps one string for each and
     * does not record which meaning applies.
     */
    public String getStr1208() {
        return str1208;
    }
    
    public String getStr1042() {
        return str1042;
    }
    
    public String getStr1396() {
        return str1396;
    }
    
    public String getStr6220() {
    	return str6220;
    }
    
    public String getStr6224() {
    	return str6224;
    }
    
    public String getStr6221() {
    	return str6221;
    }
    
    public String getStr1864() {
    	return str1864;
    }
    
    public String getStr1800() {
    	return str1800;
    }
    
    public void setStr1208(String str1208) {
        this.str1208 = str1208;
    }
    
    public void setStr1042(String str1042) {
        this.str1042 = str1042;
    }
    
    public void setStr1396(String str1396) {
        this.str1396 = str1396;
    }
    
    public void setStr6220(String str6220) {
    	this.str6220 = str6220;
    }
    
    public void setStr6224(String str6224) {
    	this.str6224 = str6224;
    }
    
    public void setStr6221(String str6221) {
    	this.str6221 = str6221;
    }
    
    /**
     * These two setters use underscored parameter names, but they behave like the others: a plain
     * assignment with no checks.
     */
    public void setStr1864(String _str1864) {
    	this.str1864 = _str1864;
    }
    
    public void setStr1800(String _str1800) {
    	this.str1800 = _str1800;
    }
}
