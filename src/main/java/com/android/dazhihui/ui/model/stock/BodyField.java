/*
 * Carries request body values as strings on top of FieldBase: each constructor fills a different
 * subset, converting ints with String.valueOf, and every field it leaves alone keeps "" or, for
 * page, "0". Only type and token can be read back here.
 */
package com.android.dazhihui.ui.model.stock;

public class BodyField extends FieldBase {

    private String type = "";
    private String mac = "";
    private String user = "";
    private String page = "0";
    private String key = "";
    private String subtype = "";
    private String stocks = "";
    private String stock = "";
    private String opid = "";
    private String token = "";

    /**
     * This overload stores fieldid in page.
     */
    public BodyField(int type, int fieldid, String stock, boolean type_state) {
        this.type = String.valueOf(type);
        this.page = String.valueOf(fieldid);
        this.stock = stock;
    }

    public BodyField(int type, int subtype, String token, int pageIndex) {
        this.type = String.valueOf(type);
        this.subtype = String.valueOf(subtype);
        this.token = token;
        this.page = String.valueOf(pageIndex);
    }

    /**
     * The three-argument overloads are told apart by argument order: (int, int, String) sets page
     * then stocks, while (int, String, int) sets opid then page.
     */
    public BodyField(int type, int pageIndex, String stocks) {
        this.type = String.valueOf(type);
        this.page = String.valueOf(pageIndex);
        this.stocks = stocks;
    }

    public BodyField(int type, String stock) {
        this.type = String.valueOf(type);
        // page is converted from its own initial value, so it stays "0".
        this.page = String.valueOf(page);
        this.stock = stock;
    }

    /**
     * type stays "", so getType returns an empty string for this form.
     */
    public BodyField(String key) {
        this.key = key;
    }

    public BodyField(int type, String opid, int pageIndex) {
        this.type = String.valueOf(type);
        this.opid = opid;
        this.page = String.valueOf(pageIndex);
    }

    public BodyField(int type, String mac, String user, int pageIndex) {
        this.type = String.valueOf(type);
        this.mac = mac;
        this.user = user;
        this.page = String.valueOf(pageIndex);
    }

    public BodyField(int type, String mac, String user, int pageIndex, String stocks) {
        this.type = String.valueOf(type);
        this.mac = mac;
        this.user = user;
        this.page = String.valueOf(pageIndex);
        this.stocks = stocks;

    }

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

}
