package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * The bid server's answer to an RTBAdvertVo: the creative's URL (curl) and the click tracking URLs
 * to call when it is tapped.
 */
public class RTBAdvertResultVo {
    public String curl;
    public List<String> clktracks;
}
