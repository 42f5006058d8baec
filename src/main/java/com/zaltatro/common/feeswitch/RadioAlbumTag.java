/*
 * Plain holder for an album's tag data. Only albumId and tagId can be read back; the name, special
 * tag and update time can only be set, apart from appearing in toString.
 */
package com.zaltatro.common.feeswitch;

public class RadioAlbumTag {

    private long albumId;
    private String albumName;
    private int tagId;
    private int specialTag;
    private long updateTime;

    public RadioAlbumTag() {

    }

    /**
     * Leaves every other field at its default: a null name, zero tag ids and a zero update time.
     */
    public RadioAlbumTag(long albumId) {
        this.albumId = albumId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setSpecialTag(int specialTag) {
        this.specialTag = specialTag;
    }

    @Override
    public String toString() {
        // Lists every field except updateTime.
        return "RadioAlbumTag{" +
                "albumId=" + albumId +
                ", albumName='" + albumName + '\'' +
                ", tagId=" + tagId +
                ", specialTag=" + specialTag +
                '}';
    }
}
