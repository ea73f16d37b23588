/*
 * Carries trade values as strings, each field tagged by IndexedField with a numeric key string and
 * exposed through a plain getter and setter. Per the field notes, these cover buy and sell codes
 * with their maximum order quantities, the quote currency, buy and sell margin ratios, the
 * guarantee ratio and the available margin. The class extends BindingResult and is marked
 * ClassBinding for that binding mechanism.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.ClassBinding;
import com.android.dazhihui.request.binding.IndexedField;

@ClassBinding
public class Bean11102 extends BindingResult {

    /**
     * 委托买入代码
     */
    @IndexedField(key= "1036")
    private String str1036;

    /**
     * 可委托最大买入数。
     */
    @IndexedField(key= "1178")
    private String str1178;

    /**
     * 报价币种。
     */
    @IndexedField(key= "1181")
    private String str1181;

    /**
     * 委托卖出代码。
     */
    @IndexedField(key= "1172")
    private String str1172;

    /**
     * 可委托最大卖出数。
     */
    @IndexedField(key= "1173")
    private String str1173;

    /**
     * 买入保证金比例
     */
    @IndexedField(key= "1156")
    private String str1156;

    /**
     * 卖出保证金比例
     */
    @IndexedField(key= "1167")
    private String str1167;
    
    /**
     * 担保比例
     */
    @IndexedField(key = "1021")
    private String str1021;
    
    /**
     * 可用保证金 
     */
    @IndexedField(key = "1037")
    private String str1037;
    
    /**
     * Setters store the text as given, with no parsing or check, so null, empty or non-numeric
     * strings are kept unchanged.
     */
    public void setStr1036(String str1036) {
    	this.str1036 = str1036;
	}
    
    public void setStr1178(String str1178) {
    	this.str1178 = str1178;
	}
    
    public void setStr1181(String str1181) {
    	this.str1181 = str1181;
	}
    
    public void setStr1172(String str1172) {
    	this.str1172 = str1172;
	}
    
    public void setStr1173(String str1173) {
    	this.str1173 = str1173;
	}
    
    public void setStr1156(String str1156) {
    	this.str1156 = str1156;
	}
    
    public void setStr1167(String str1167) {
    	this.str1167 = str1167;
	}
    
    /**
     * Getters return null for any field never set, because the fields have no initial value.
     * Quantities and ratios stay strings, so the caller must parse them.
     */
    public String getStr1036() {
		return str1036;
	}
    
    public String getStr1178() {
		return str1178;
	}
    
    public String getStr1181() {
		return str1181;
	}
    
    public String getStr1172() {
		return str1172;
	}
    
    public String getStr1173() {
		return str1173;
	}
    
    public String getStr1156() {
		return str1156;
	}
    
    public String getStr1167() {
		return str1167;
	}

    public String getStr1021() {
    	return str1021;
    }

    public void setStr1021(String str1021) {
    	this.str1021 = str1021;
    }
    
    public String getStr1037() {
		return str1037;
	}
    
    public void setStr1037(String str1037) {
		this.str1037 = str1037;
	}

}
