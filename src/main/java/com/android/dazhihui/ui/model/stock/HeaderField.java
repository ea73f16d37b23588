/*
 * Request header fields built from a service id, with client fixed to "2", apiVersion "1.0", and
 * dealer taken from AppConfig.getFlag() when the object is created.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.AppConfig2;

public class HeaderField extends FieldBase {

    private String service = "";
    private String channelNum = "";
    private String client = "2";
    private String clientVersion = "";
    private String apiVersion = "1.0";
    private String dealer = String.valueOf(AppConfig.getFlag());

    public HeaderField(int serviceId) {
        service = String.valueOf(serviceId);
    }


    /**
     * Unlike the one-argument constructor, which leaves both empty, this also fills channelNum and
     * clientVersion.
     */
    public HeaderField(int serviceId, String channelNum) {
        service = String.valueOf(serviceId);
        this.channelNum = channelNum;
        this.clientVersion = AppConfig2.getVersionName();
    }
}
