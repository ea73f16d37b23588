/*
 * Three-part version number held in public fields; the no-argument constructor leaves major, minor
 * and micro at zero.
 */
package com.android.dazhihui.ui.widget.adv.ssp.bean;

/**
 * 请求json中的版本号：主版本.次版本.微版本
 */
public class Version {
    public int major;
    public int minor;
    public int micro;

    public Version() {
    }

    public Version(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }
}
