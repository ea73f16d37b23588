package com.baidu.mapapi.search.core;

/** Stands in for the Baidu map SDK's city of a search suggestion (the map service is not rebuilt). */
public class CityInfo {
    public String city;
    public int num;
}
