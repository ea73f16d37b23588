/*
 * Serializable named attribute with a description and its list of selectable option values.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sale;

import java.io.Serializable;
import java.util.List;

public final class SaleAttribute implements Serializable {
	
	public String name;
	public String desc;
	public List<SaleAttributeVo> values;
}
