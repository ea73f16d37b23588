/*
 * Serializable option inside a SaleAttribute, holding a product name, a type value and a selected
 * flag. toString leaves out selected.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sale;

import java.io.Serializable;

public final class SaleAttributeVo implements Serializable {
	
	public String goods;//产品名称
	public String value;//产品类型值
	public boolean selected;//是否选中
	private String goodsAndValId;
	
	public SaleAttributeVo(){
		
	}

	@Override
	public String toString() {
		return "SaleAttributeVo [goods=" + goods + ", value=" + value
				+ ", goodsAndValId=" + goodsAndValId + "]";
	}
	
	
}
