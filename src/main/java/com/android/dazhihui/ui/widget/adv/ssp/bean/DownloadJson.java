/*
 * Holds a result code together with the destination link and click id it returns.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

public class DownloadJson {
    public int ret;
    public ClickData data;

    public class ClickData {
        public String dstlink;
        public String clickid;
    }
}
