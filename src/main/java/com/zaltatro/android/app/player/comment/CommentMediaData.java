package com.zaltatro.android.app.player.comment;

import java.io.Serializable;

/**
 * The song that a comment list is about, handed to the list as the "cmt_media_data" argument.
 * Its media id is the song's mix id.
 */
public class CommentMediaData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cover;
    private String displayName;
    private String commonHash;
    private int charge;
    private long mixId;

    public long getId() {
        return mixId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCommonHash() {
        return commonHash;
    }

    public void setCommonHash(String commonHash) {
        this.commonHash = commonHash;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }
}
