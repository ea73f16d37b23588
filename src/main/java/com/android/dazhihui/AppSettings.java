/*
 * Holds the user's display settings in memory: look, text size, trade query layout, screen size,
 * and the chart indicators' parameter arrays and on/off switches. AppConfig2 extends this class,
 * and its init fills the screen size, density, look, text size and layout when the one instance is
 * made. AppConfig2 also overrides setViewMode so the layout is written to preferences too; the
 * other setters here change only the fields.
 */
package com.android.dazhihui;

import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.screen.ViewMode;

/**
 * The user's display settings: the look, the text size, the trade query layout and the chart
 * indicators' parameters and switches. The one instance is the app configuration
 * ({@link AppConfig2}), so both names read the same values.
 */
public class AppSettings {
    /**
     * BLACK until AppConfig2.init reads dzh_look_face from the app database, where 1 gives WHITE.
     */
    public LookFace lookFace = LookFace.BLACK;
    public ScreenMode screenMode = ScreenMode.NORMAL;
    public ViewMode viewMode = ViewMode.ORIGINAL;
    /**
     * AppConfig2.init stores the shorter display side as the width and the longer as the height,
     * so both ignore orientation: 1080x2340 and 2340x1080 each give width 1080 and height 2340.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Stays 1 until init reads the display metrics.
     */
    public float density = 1f;
    public boolean testMode;

    /**
     * These defaults must match the arrays the reset methods below build, or a reset would give
     * values unlike those of a fresh start.
     */
    public int[] maParams = {5, 10, 20, 30, 60};
    public int[] volParams = {5, 10};
    public int[] macdParams = {12, 26, 9};
    public int[] kdjParams = {9, 3, 3};
    public int[] rsiParams = {6, 12, 24};
    public int[] biasParams = {6, 12, 24};
    public int[] cciParams = {14};
    public int[] bollParams = {20, 2};
    public int[] dmaParams = {10, 50, 10};
    public int[] wrParams = {10, 6};
    public String[] indicatorNames;
    /**
     * The getter hands back this same array, so a change made through it changes the setting.
     */
    private byte[] indicatorShowFlags;

    public boolean maShowOn = true;
    public boolean sectionLineOn;
    public boolean afterHoursEnabled;
    /** The minute chart's cursor time is linked to the deal lists. */
    public boolean minTimeLinkEnabled = true;
    public boolean extendedHoursEnabled;
    public boolean kechuangOn;
    public boolean bdwSwitch;
    public boolean chengbenSwitch;
    public boolean dsignalSwitch;
    public boolean gcSwitch;
    public boolean nrSwitch;
    public boolean qkSwitch;
    public boolean shuangtuSwitch;
    /** The K-line chart leaves a gap above its highest and below its lowest price. */
    public boolean chartPaddingOn;

    protected AppSettings() {
    }

    /**
     * Returns the AppConfig2 singleton, made and initialised on the first call, so this and
     * AppConfig2.getInstance read the same fields.
     */
    public static AppSettings getInstance() {
        return AppConfig2.getInstance();
    }

    public boolean isChartPaddingEnabled() {
        return chartPaddingOn;
    }

    public boolean isMinTimeLinkEnabled() {
        return minTimeLinkEnabled;
    }

    /** 0 selects the original layout, anything else the new one. */
    public void setViewMode(int mode) {
        // ViewMode.of turns the number into the mode; AppConfig2's override then saves
        // viewMode.value under VIEW_MODE.
        this.viewMode = ViewMode.of(mode);
    }

    public void setMaParams(int[] p) {
        // Keeps the caller's array itself, not a copy, so later writes to that array change the
        // setting.
        this.maParams = p;
    }

    public void setVolParams(int[] p) {
        this.volParams = p;
    }

    public void setMacdParams(int[] p) {
        this.macdParams = p;
    }

    public void setKdjParams(int[] p) {
        this.kdjParams = p;
    }

    public void setRsiParams(int[] p) {
        this.rsiParams = p;
    }

    public void setBiasParams(int[] p) {
        this.biasParams = p;
    }

    public void setCciParams(int[] p) {
        this.cciParams = p;
    }

    public void setBollParams(int[] p) {
        this.bollParams = p;
    }

    public void setDmaParams(int[] p) {
        this.dmaParams = p;
    }

    public void setWrParams(int[] p) {
        this.wrParams = p;
    }

    /** The indicator settings screens' 重置: each puts its indicator's parameters back to the defaults. */
    public void resetMaParams() {
        // Builds a new array each time, so an array passed in earlier through the setter is left
        // as it was.
        this.maParams = new int[]{5, 10, 20, 30, 60};
    }

    public void resetVolParams() {
        this.volParams = new int[]{5, 10};
    }

    public void resetMacdParams() {
        this.macdParams = new int[]{12, 26, 9};
    }

    public void resetKdjParams() {
        this.kdjParams = new int[]{9, 3, 3};
    }

    public void resetRsiParams() {
        this.rsiParams = new int[]{6, 12, 24};
    }

    public void resetBiasParams() {
        this.biasParams = new int[]{6, 12, 24};
    }

    public void resetCciParams() {
        this.cciParams = new int[]{14};
    }

    public void resetBollParams() {
        this.bollParams = new int[]{20, 2};
    }

    public void resetDmaParams() {
        this.dmaParams = new int[]{10, 50, 10};
    }

    public void resetWrParams() {
        this.wrParams = new int[]{10, 6};
    }

    public void setIndicatorNames(String[] names) {
        this.indicatorNames = names;
    }

    public void setIndicatorShowFlags(byte[] flags) {
        this.indicatorShowFlags = flags;
    }

    public byte[] getIndicatorShowFlags() {
        return indicatorShowFlags;
    }

    /**
     * Like the parameter setters, these switch setters only change the field in memory.
     */
    public void setMaShowOn(boolean on) {
        this.maShowOn = on;
    }

    public void setSectionLineOn(boolean on) {
        this.sectionLineOn = on;
    }

    public void setBdwSwitch(boolean on) {
        this.bdwSwitch = on;
    }

    public void setChengbenSwitch(boolean on) {
        this.chengbenSwitch = on;
    }

    public void setDsignalSwitch(boolean on) {
        this.dsignalSwitch = on;
    }

    public void setGcSwitch(boolean on) {
        this.gcSwitch = on;
    }

    public void setNrSwitch(boolean on) {
        this.nrSwitch = on;
    }

    public void setQkSwitch(boolean on) {
        this.qkSwitch = on;
    }

    public void setShuangtuSwitch(boolean on) {
        this.shuangtuSwitch = on;
    }
}
