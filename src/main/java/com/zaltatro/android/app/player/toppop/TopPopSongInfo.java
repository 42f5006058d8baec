/*
 * Mutable data holder for song details: names, ids, image and cover URLs, descriptive text, a
 * duration in milliseconds and a jump URL, each with a getter and setter.
 */
package com.zaltatro.android.app.player.toppop;

import android.text.TextUtils;

public class TopPopSongInfo {
    private String songName;
    private String singerName;
    private String coverUrl;
    /**
     * Stored as a String, with no parsing or checks.
     */
    private String songId;
    private String tag;
    private String remark;
    private String subtitle;
    /**
     * Kept separate from coverUrl; nothing in this class fills one from the other.
     */
    private String imageUrl;
    private String albumName;
    private String title;
    /**
     * Defaults to 0 until setDurationMs is called.
     */
    private long durationMs;
    /**
     * Stored as given, without any URL checks.
     */
    private String jumpUrl;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSongId() {
        return songId;
    }

    /**
     * The only getter that replaces a missing value: null or empty both come back as an empty
     * string, so callers need no null check here; the others return null when unset.
     */
    public String getSubtitle() {
        return TextUtils.isEmpty(subtitle) ? "" : subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }
}
