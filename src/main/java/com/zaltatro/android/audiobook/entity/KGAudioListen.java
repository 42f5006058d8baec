package com.zaltatro.android.audiobook.entity;

/**
 * A chapter of the listener's listening list (recently played or updated programs): the chapter, its program, when
 * the program was updated and whether the chapter has been played.
 */
public class KGAudioListen extends KGLongAudio {
    private int albumNumber;
    private int category;
    private int flag;
    private int failProcess128;
    private int listenRank;
    private long listenUpdateTime;
    private String updateDate;
    private String dateTag;
    private boolean played;

    public KGAudioListen(String source) {
        super(source);
    }

    /** The program (album) the chapter belongs to. */
    public long getProgramId() {
        return albumNumber;
    }

    public void setAlbumNumber(int albumNumber) {
        this.albumNumber = albumNumber;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void setFailProcess128(int failProcess128) {
        this.failProcess128 = failProcess128;
    }

    public int getFailProcess128() {
        return failProcess128;
    }

    public void setRank(int rank) {
        this.listenRank = rank;
    }

    /** When the program was last updated, in milliseconds. */
    public long getUpdateTime() {
        return listenUpdateTime;
    }

    @Override
    public void setUpdateTime(long updateTime) {
        super.setUpdateTime(updateTime);
        this.listenUpdateTime = updateTime;
    }

    public long getListenTime() {
        return listenUpdateTime;
    }

    /** The update date as shown ("今天", "昨天", "MM-dd" ...). */
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /** The title of the group the chapter is listed under: its update date. */
    public String getGroupTitle() {
        return updateDate;
    }

    public String getDateTag() {
        return dateTag;
    }

    public void setDateTag(String dateTag) {
        this.dateTag = dateTag;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    /** What the exposure report says of the chapter: its program's name. */
    public String getReportSvar() {
        return getAlbumName();
    }
}
