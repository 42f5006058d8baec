package com.zaltatro.common.musicfees2.fee.entity;

import com.zaltatro.common.musicfees.mediastore.entity.MediaFeeEntry;

import java.util.List;

/**
 * The fee server's answer to a fee query: status 1 when it answered, else an error code and
 * message; data holds one SongInfo2 per queried song, MV or program, in the order asked.
 */
public class FeeResponse {
    private int status;
    private int error_code;
    private String error;
    private List<SongInfo2> data;
    private List<MediaFeeEntry> quality;
    private int total;

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return error_code;
    }

    /** The answer's error code (see getErrorCode). */
    public int getCode() {
        return getErrorCode();
    }

    public String getErrorMessage() {
        return error;
    }

    public List<SongInfo2> getData() {
        return data;
    }

    /** The qualities of an MV that the answer is about (its files at each level); null for songs. */
    public List<MediaFeeEntry> getQualityEntries() {
        return quality;
    }

    public List<MediaFeeEntry> getQualityList() {
        return quality;
    }

    public void setData(List<SongInfo2> data) {
        this.data = data;
    }

    /** The answers for the queried items, the same list as getData. */
    public List<SongInfo2> getSongInfos() {
        return data;
    }

    /** The answers for the queried items, the same list as getData. */
    public List<SongInfo2> getList() {
        return data;
    }

    /** How many items there are in all, for an answer that is one page of a list (e.g. the user's Kubi songs). */
    public int getTotal() {
        return total;
    }
}
