package com.zaltatro.babu.entity;

/**
 * A lyric that fits a song, as the lyric search answers it: the lyric's id and the access key
 * that downloads it, and the time adjustment (ms) the lyric needs against the song.
 */
public class SearchLyricSubEntity {
    private final String id;
    private final String accesskey;
    private final int adjust;

    public SearchLyricSubEntity(String id, String accesskey, int adjust) {
        this.id = id;
        this.accesskey = accesskey;
        this.adjust = adjust;
    }

    public String getId() {
        return id;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public int getAdjust() {
        return adjust;
    }
}
