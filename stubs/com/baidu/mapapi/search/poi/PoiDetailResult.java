package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stands in for the Baidu map SDK's place detail result (the map service is not rebuilt). */
public class PoiDetailResult extends SearchResult {
}
