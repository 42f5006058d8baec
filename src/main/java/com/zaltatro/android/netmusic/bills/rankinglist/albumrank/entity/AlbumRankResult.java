package com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity;

import java.util.List;

/** The server's answer of an album ranking: the status (1 on success) and the albums in rank order. */
public class AlbumRankResult {
    private int status;
    private int error_code;
    private List<ListEntity> list;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public List<ListEntity> getList() {
        return list;
    }
}
