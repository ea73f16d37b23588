package com.baidu.location;

/** Stands in for the Baidu location SDK's listener of fixes (the location service is not rebuilt). */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
