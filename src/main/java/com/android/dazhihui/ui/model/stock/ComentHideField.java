/*
 * Holds a comment type (converted from int to its decimal text), an opid and a page string; page
 * stays "1" unless the three-argument constructor replaces it.
 */
package com.android.dazhihui.ui.model.stock;

public class ComentHideField extends FieldBase {
  private String type = "";
  private String opid = "";
  private String page = "1";

  public ComentHideField(int type, String opid) {
    this.type = String.valueOf(type);
    this.opid = opid;
  }
  
  public ComentHideField(int type, String opid, String page) {
	    this.type = String.valueOf(type);
	    this.opid = opid;
	    this.page = page;
	  }

  public String getType() {
    return type;
  }
}
