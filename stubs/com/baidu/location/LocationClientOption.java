package com.baidu.location;

/** Stands in for the Baidu location SDK's options (the location service is not rebuilt). */
public class LocationClientOption {
    public boolean openGps;
    public String coorType;
    public int scanSpan;
    public boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
