package com.android.dazhihui.ui.delegate.screen.otc;

/**
 * OTC subscription (screenId 16385), purchase (16386) and redemption (16387): the OTC order screen,
 * whose product list, code lookup and order the reservation variants share.
 */
public class OtcEntrust extends OtcEntrustGuoSheng {

    /** An entry of an order screen's booklet (label, product code, kind: 0 sign, 1 page, 5 link; its url). */
    public static class OtcEntrustItem {
        public String label;
        public String code;
        public String type;
        public String url;
    }
}
