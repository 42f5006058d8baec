/*
 * Holds one photo entry of a user's album: the display URL, the raw server path, the aspect ratio,
 * the server ids and the like state. PhotoListLoader fills it from the list response, PhotoManager
 * also builds local placeholders, and PhotoInfoLoader reads it back to build a delete request.
 */
package com.zaltatro.android.userCenter.photo.model;

public class PhotoInfo {
    /**
     * url is what gets displayed: a sized variant built by PhotoListLoader, or a local file path
     * for a pending upload. originUrl is the raw server path and stays null for pending entries.
     */
    private String url, originUrl;
    private String likeId;
    private float ratio; //宽高比 w / h
    private int addTime, source, pid;
    private int likeCount;
    private boolean liked;

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAddTime() {
        return addTime;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean like) {
        this.liked = like;
    }

    public String getLikeId() {
        return likeId;
    }

    public void setLikeId(String likeId) {
        this.likeId = likeId;
    }
}
