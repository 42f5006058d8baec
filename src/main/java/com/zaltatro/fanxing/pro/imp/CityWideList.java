package com.zaltatro.fanxing.pro.imp;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.List;

/**
 * One page of the same-city live list (Gson reads it by these field names): the rooms of the city,
 * then those of the rest of its province, and hasNextPage 1 while more pages follow.
 */
public class CityWideList {
    private List<RoomInfo> cityList;
    private List<RoomInfo> provinceList;
    private int hasNextPage;

    public List<RoomInfo> getCityList() {
        return cityList;
    }

    public List<RoomInfo> getProvinceList() {
        return provinceList;
    }

    public boolean hasNextPage() {
        return hasNextPage == 1;
    }

    public boolean isEmpty() {
        return (cityList == null || cityList.isEmpty()) && (provinceList == null || provinceList.isEmpty());
    }
}
