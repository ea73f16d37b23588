package com.android.dazhihui.ui.model.stock;

/**
 * Keeps the hot video list last fetched for the right-top entry of the main screen, for the pages
 * that show it again (the people search's recommendations).
 */
public final class RightTopManager {
    private static final RightTopManager INSTANCE = new RightTopManager();
    private volatile HotVideoVo data;

    private RightTopManager() {
    }

    public static RightTopManager getInstance() {
        return INSTANCE;
    }

    /** The list last fetched, null before any. */
    public HotVideoVo getData() {
        return data;
    }

    public void setData(HotVideoVo data) {
        this.data = data;
    }
}
