package com.zaltatro.dto.sing.song.newsongs;

import java.util.ArrayList;

/**
 * The song store's entrance to songs by kind: the song categories, the singers the user follows
 * and the hot singers. A missing list reads as empty.
 */
public class SingerEntranceList {
    private ArrayList<ClassifyDetailInfo> typeList;
    private ArrayList<SingerTypeInfo> mySingerList;
    private ArrayList<SingerTypeInfo> hotSingerList;

    public ArrayList<ClassifyDetailInfo> getTypeList() {
        return typeList == null ? new ArrayList<ClassifyDetailInfo>() : typeList;
    }

    public ArrayList<SingerTypeInfo> getMySingerList() {
        return mySingerList == null ? new ArrayList<SingerTypeInfo>() : mySingerList;
    }

    public ArrayList<SingerTypeInfo> getHotSingerList() {
        return hotSingerList == null ? new ArrayList<SingerTypeInfo>() : hotSingerList;
    }
}
