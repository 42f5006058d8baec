package com.zaltatro.fanxing.pro.imp;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.List;

/**
 * One page of the live rooms of an area (Gson reads it by these field names): the rooms, and
 * hasNextPage 1 while more pages follow.
 */
public class ProvinceWideList {
    private List<RoomInfo> list;
    private int hasNextPage;

    public List<RoomInfo> getList() {
        return list;
    }

    public boolean hasNextPage() {
        return hasNextPage == 1;
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }
}
