package com.zaltatro.fanxing.pro.imp;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.List;

/**
 * One page of the red-packet square (Gson reads it by these field names): the rooms handing out
 * red packets, hasNextPage 1 while more pages follow, and the time of the newest red packet,
 * which the next check for new ones starts from. page is the page asked for, set by the loader.
 */
public class SRoomRedSquareList {
    private List<RoomInfo> list;
    private int hasNextPage;
    public long time;
    public int page;

    public List<RoomInfo> getList() {
        return list;
    }

    public boolean hasNextPage() {
        return hasNextPage == 1;
    }
}
