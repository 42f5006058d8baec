package com.zaltatro.android.app.fanxing.classify.entity;

/**
 * A city of the live hall's city picker (read by Gson with its province): its codes, its name and
 * the province it is in. gaodeCode "0" marks the province's own "all" entry.
 */
public class City {
    public String cityCode;
    public String cityName;
    public String gaodeCode;
    public String areaId;
    public String areaName;
}
