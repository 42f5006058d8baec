package com.zaltatro.android.musiccloud.bean;

/**
 * The music cloud's space as the collection service reports it after an add or a delete: the
 * list's version and size, the space used and left, the user's type and the space per file type.
 */
public class CloudQuota {
    private long usedSize;
    private long availableSize;
    private int listVersion;
    private int listCount;
    private int userType;
    private long musicSize;
    private long videoSize;
    private long otherSize;

    public long getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }

    public long getAvailableSize() {
        return availableSize;
    }

    public void setAvailableSize(long availableSize) {
        this.availableSize = availableSize;
    }

    public int getListVersion() {
        return listVersion;
    }

    public void setListVersion(int listVersion) {
        this.listVersion = listVersion;
    }

    public int getListCount() {
        return listCount;
    }

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(long musicSize) {
        this.musicSize = musicSize;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public long getOtherSize() {
        return otherSize;
    }

    public void setOtherSize(long otherSize) {
        this.otherSize = otherSize;
    }
}
