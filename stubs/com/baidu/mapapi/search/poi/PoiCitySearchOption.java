package com.baidu.mapapi.search.poi;

/** Stands in for the Baidu map SDK's place search in a city (the map service is not rebuilt). */
public class PoiCitySearchOption {
    public String city;
    public String keyword;
    public int pageNum;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
