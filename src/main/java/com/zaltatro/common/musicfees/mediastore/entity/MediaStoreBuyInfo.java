package com.zaltatro.common.musicfees.mediastore.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The album store's answer on what the user bought: its status (1 for success) and how many
 * copies of each album, by album id, the user holds.
 */
public class MediaStoreBuyInfo {
    private int status;
    private final Map<String, Integer> buyCounts = new HashMap<>();

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public void putBuyCount(String albumId, int count) {
        buyCounts.put(albumId, count);
    }

    public boolean hasData() {
        return !buyCounts.isEmpty();
    }

    /** The copies of the album the user bought; 0 for an album not in the answer. */
    public int getBuyCount(String albumId) {
        Integer count = buyCounts.get(albumId);
        return count == null ? 0 : count;
    }
}
