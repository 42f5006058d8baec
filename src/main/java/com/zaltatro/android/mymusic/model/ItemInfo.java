package com.zaltatro.android.mymusic.model;

/**
 * The album cover that the cover service gives for one song (its sizable cover url, with a
 * "{size}" placeholder), and the credential of the song that it was asked for.
 */
public class ItemInfo {
    private String cover;
    private String credential;

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getImageUrl() {
        return cover;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getCredential() {
        return credential;
    }
}
