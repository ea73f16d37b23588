package com.baidu.mapapi.search.poi;

/** Stands in for the Baidu map SDK's listener of place searches (the map service is not rebuilt). */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
