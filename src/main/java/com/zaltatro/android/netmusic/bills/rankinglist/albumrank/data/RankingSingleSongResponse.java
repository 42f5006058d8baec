package com.zaltatro.android.netmusic.bills.rankinglist.albumrank.data;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/**
 * One page of a song ranking as the server answered it: the status (1 on success), the error
 * code, the ranking's total song count and the page's songs.
 */
public class RankingSingleSongResponse {
    private int status;
    private int error_code;
    private int total;
    /** Null until a page was parsed; then the songs in ranking order. */
    private ArrayList<KGSong> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<KGSong> getData() {
        return data;
    }

    public void setData(ArrayList<KGSong> data) {
        this.data = data;
    }
}
