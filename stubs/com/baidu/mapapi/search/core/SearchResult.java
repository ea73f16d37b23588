package com.baidu.mapapi.search.core;

/** Stands in for the Baidu map SDK's search result (the map service is not rebuilt): its error. */
public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_KEYWORD,
        NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
