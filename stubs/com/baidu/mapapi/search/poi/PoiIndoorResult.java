package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stands in for the Baidu map SDK's indoor place result (the map service is not rebuilt). */
public class PoiIndoorResult extends SearchResult {
}
