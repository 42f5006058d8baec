package com.zaltatro.android.app.fanxing.classify.entity;

import java.util.ArrayList;

/**
 * A province of the live hall's city picker (read by Gson): its id, its name and its cities.
 */
public class Province {
    private int areaId;
    private String areaName;
    private ArrayList<City> cityList;

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public ArrayList<City> getCityList() {
        return cityList;
    }
}
