package com.android.dazhihui.ui.model.stock;

/**
 * 红点信息: one red point as the server lists it, its id (countid) and its version (vs); a point
 * whose version differs from the one saved as seen is shown.
 */
public class RedPointVo {
    private String countid;
    private String vs;

    public RedPointVo() {
    }

    public RedPointVo(String countid, String vs) {
        this.countid = countid;
        this.vs = vs;
    }

    public String getCountid() {
        return countid;
    }

    public String getVs() {
        return vs;
    }
}
