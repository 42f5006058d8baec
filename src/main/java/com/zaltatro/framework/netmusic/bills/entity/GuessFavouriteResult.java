package com.zaltatro.framework.netmusic.bills.entity;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

/** One page of the songs that the guess-favourite request finds for a file name. */
public class GuessFavouriteResult {
    private boolean success;
    private int recordCount;
    private List<KGSong> songs;
    private String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public List<KGSong> getSongs() {
        return songs;
    }

    public void setSongs(List<KGSong> songs) {
        this.songs = songs;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
