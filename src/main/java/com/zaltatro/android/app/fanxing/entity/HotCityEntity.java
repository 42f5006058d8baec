package com.zaltatro.android.app.fanxing.entity;

/**
 * A hot city offered at the top of the live hall's city picker: its area, its codes and its name.
 */
public class HotCityEntity {
    public int areaId;
    public int cityCode;
    public String cityName;
    public int fxCityId;
    public String gaodeCode;
}
