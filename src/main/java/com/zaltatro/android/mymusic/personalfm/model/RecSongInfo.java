package com.zaltatro.android.mymusic.personalfm.model;

/**
 * Why the personal FM recommended a song: the song (hash) the recommendation started from and how
 * similar the recommended song is to it ("高", "中" or "低").
 */
public class RecSongInfo {
    private String hash;
    private String similarity;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSimilarity() {
        return similarity;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }
}
