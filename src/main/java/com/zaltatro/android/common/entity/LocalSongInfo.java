package com.zaltatro.android.common.entity;

/**
 * A track of the device's media store, as a query by its id finds it: its id and the path of its
 * file.
 */
public class LocalSongInfo {

    private final long id;
    private final String filePath;

    public LocalSongInfo(long id, String filePath) {
        this.id = id;
        this.filePath = filePath;
    }

    public long getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }
}
