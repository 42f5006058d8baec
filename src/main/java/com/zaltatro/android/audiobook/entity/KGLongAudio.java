package com.zaltatro.android.audiobook.entity;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

/**
 * A chapter of a long audio (audio book or program): a song with the chapter's place in its album, its cover,
 * privileges and listening state.
 */
public class KGLongAudio extends KGSong {
    private int index;
    private int displayType;
    private String albumImgUrl;
    private String longAudioCover;
    private String originHash;
    private String resHash;
    private String sourceTitle;
    private int audioState;
    private int audioPrivilege;
    private int contentType;
    private int hqFileSize;
    private int hqPrivilege;
    private int longAudioFeeFlag;
    private long playedPosition;
    private boolean playing;
    private boolean startItem;
    private String description;

    public KGLongAudio() {
    }

    public KGLongAudio(String source) {
        super(source);
    }

    public String getAudioName() {
        return getTrackName();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The number that the list shows beside the chapter: its place in the album. */
    public int getPlayTagValue() {
        return index;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /** Chapters show their index unless they have a cover of their own. */
    public int getDefaultDisplayType() {
        return TextUtils.isEmpty(longAudioCover) ? 0 : 1;
    }

    public void setAlbumImgUrl(String albumImgUrl) {
        this.albumImgUrl = albumImgUrl;
    }

    public String getAlbumImgUrl() {
        return albumImgUrl;
    }

    public void setCover(String cover) {
        this.longAudioCover = cover;
    }

    @Override
    public String getCover() {
        return TextUtils.isEmpty(longAudioCover) ? albumImgUrl : longAudioCover;
    }

    public void setOriginHash(String originHash) {
        this.originHash = originHash;
    }

    public String getOriginHash() {
        return originHash;
    }

    public String getResHash() {
        return resHash;
    }

    public void setResHash(String resHash) {
        this.resHash = resHash;
    }

    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public void setAudioState(int audioState) {
        this.audioState = audioState;
    }

    public int getAudioState() {
        return audioState;
    }

    public void setAudioPrivilege(int audioPrivilege) {
        this.audioPrivilege = audioPrivilege;
    }

    public int getPrivilegeFlags() {
        return audioPrivilege;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setHqFileSize(int hqFileSize) {
        this.hqFileSize = hqFileSize;
        setHqSize(hqFileSize);
    }

    public int getHqFileSize() {
        return hqFileSize;
    }

    /** The privileges of the standard, the 320k and the lossless file. */
    public void setPrivileges(int privilege, int hqPrivilege, int sqPrivilege) {
        setPrivilege(privilege);
        this.hqPrivilege = hqPrivilege;
        setSqPrivilege(sqPrivilege);
    }

    public int getHqPrivilege() {
        return hqPrivilege;
    }

    @Override
    public void setFeeFlag(int feeFlag) {
        super.setFeeFlag(feeFlag);
        this.longAudioFeeFlag = feeFlag;
    }

    public int getFeeFlag() {
        return longAudioFeeFlag;
    }

    /** A chapter that may be listened to on trial. */
    public boolean isFreeTrial() {
        return isAudition();
    }

    /** A paid chapter that is free for now. */
    public boolean isLimitedFree() {
        return MusicFeeUtils.isFeeSong(getPrivilege()) && isFree();
    }

    public long getDurationMillis() {
        return getDuration();
    }

    public long getPlayedPosition() {
        return playedPosition;
    }

    public void setPlayedPosition(long playedPosition) {
        this.playedPosition = playedPosition;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isStartItem() {
        return startItem;
    }

    public void setStartItem(boolean startItem) {
        this.startItem = startItem;
    }

    public void setBrief(String brief) {
        super.setBrief(brief);
        this.description = brief;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasPublishTime() {
        return !TextUtils.isEmpty(getPublishTime());
    }

    public boolean hasAddTime() {
        return !TextUtils.isEmpty(getAddTime());
    }

    /** The time shown for a chapter is its publish time, else the time it was added. */
    public void updateTimeInfo() {
        if (!hasPublishTime() && hasAddTime()) {
            setPublishTime(getAddTime());
        }
    }
}
