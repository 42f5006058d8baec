package com.zaltatro.android.netmusic.bills.classfication.entity;

import android.text.TextUtils;

import com.zaltatro.framework.netmusic.entity.ItemType;

/**
 * A playlist ("special") as the category and search lists show it. It keeps the song-shaped getter
 * names that the list pages read: the playlist id is read as getSongId, its name as getSongName,
 * the owner's user id (suid) as getAddTime, the list id (slid) as getSourceType, the global
 * collection id as getDisplayName, the intro as getAlbum, the creator's nickname as
 * getAlbumName, the track count as getBitrate and the play count as getFileSize.
 */
public class AlbumSong implements ItemType {

    /** The row type of a playlist in the mixed search list. */
    public static final int ITEM_TYPE = 4;

    private int songId;
    private String songName;
    private long addTime;
    private int sourceType;
    private String displayName;
    private String album;
    private String albumName;
    private String publishTime;
    private String cover;
    private String coverUrl;
    private long fileSize;
    private int privilege;
    private int bitrate;
    private int priority;
    private CharSequence subtitle;
    private CharSequence description;
    private String special_tag;
    private int fileType;
    private boolean playable;
    private boolean preview;
    private boolean downloadable;

    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }

    public void setSpecialId(int specialId) {
        this.songId = specialId;
    }

    public int getSpecialId() {
        return songId;
    }

    public int getSongId() {
        return songId;
    }

    public void setSpecialName(String specialName) {
        this.songName = specialName;
    }

    public String getSpecialName() {
        return songName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSuid(long suid) {
        this.addTime = suid;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getUserId() {
        return String.valueOf(addTime);
    }

    public void setSlid(int slid) {
        this.sourceType = slid;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.displayName = globalCollectionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The global collection id, or the playlist id for a list that has none. */
    public String getDisplayOrId() {
        return TextUtils.isEmpty(displayName) ? String.valueOf(songId) : displayName;
    }

    public void setIntro(String intro) {
        this.album = intro;
    }

    public String getAlbum() {
        return album;
    }

    public void setSingerName(String singerName) {
        this.albumName = singerName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getUserName() {
        return albumName;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setImgUrl(String imgUrl) {
        this.cover = imgUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setPlayCount(long playCount) {
        this.fileSize = playCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The collect count. */
    public int getPrivilege() {
        return privilege;
    }

    /** The track count. */
    public int getBitrate() {
        return bitrate;
    }

    public long getTrackCount() {
        return bitrate;
    }

    /** The colour that the search marks the keyword in, inside the subtitle and description. */
    public int getPriority() {
        return priority;
    }

    /** The title, with the keyword marked. */
    public CharSequence getSubtitle() {
        return subtitle;
    }

    public CharSequence getTitle() {
        return TextUtils.isEmpty(subtitle) ? songName : subtitle;
    }

    /** The songs of the list that match the keyword. */
    public CharSequence getDescription() {
        return description;
    }

    public String getSpecial_tag() {
        return special_tag;
    }

    public int getFileType() {
        return fileType;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isDownloadable() {
        return downloadable;
    }
}
