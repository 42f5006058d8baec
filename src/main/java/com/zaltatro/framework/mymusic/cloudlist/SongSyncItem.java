package com.zaltatro.framework.mymusic.cloudlist;

import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;

/**
 * One song of a cloud playlist page as CloudListFetcher parses it: the file at standard quality
 * (hash, size) and at levels 1, 4 and 5, the right code of each level in its own nibble of
 * privilege, the download pay info and the trans_param fee fields.
 */
public class SongSyncItem implements MusicFeeUtils.TransParamCallback {
    private int fileId;
    private int sort;
    private String name;
    private int timeLength;
    private String mvHash;
    private int mvTrack;
    private int mvType;
    private String albumId;
    private long mixSongId;
    private int bitrate;
    private String mediaType;
    private int mediaOldCpy;
    private int privilege;
    private String hash;
    private long size;
    private String level1Hash;
    private long level1Size;
    private String level4Hash;
    private long level4Size;
    private String level5Hash;
    private long level5Size;
    private int payType;
    private int failProcess;
    private long createTime;
    private MusicTransParamEnenty transParam;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public String getMvHash() {
        return mvHash;
    }

    public void setMvHash(String mvHash) {
        this.mvHash = mvHash;
    }

    public int getMvTrack() {
        return mvTrack;
    }

    public void setMvTrack(int mvTrack) {
        this.mvTrack = mvTrack;
    }

    public int getMvType() {
        return mvType;
    }

    public void setMvType(int mvType) {
        this.mvType = mvType;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public long getMixSongId() {
        return mixSongId;
    }

    public void setMixSongId(long mixSongId) {
        this.mixSongId = mixSongId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaOldCpy() {
        return mediaOldCpy;
    }

    public void setMediaOldCpy(int mediaOldCpy) {
        this.mediaOldCpy = mediaOldCpy;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLevel1Hash() {
        return level1Hash;
    }

    public void setLevel1Hash(String level1Hash) {
        this.level1Hash = level1Hash;
    }

    public long getLevel1Size() {
        return level1Size;
    }

    public void setLevel1Size(long level1Size) {
        this.level1Size = level1Size;
    }

    public String getLevel4Hash() {
        return level4Hash;
    }

    public void setLevel4Hash(String level4Hash) {
        this.level4Hash = level4Hash;
    }

    public long getLevel4Size() {
        return level4Size;
    }

    public void setLevel4Size(long level4Size) {
        this.level4Size = level4Size;
    }

    public String getLevel5Hash() {
        return level5Hash;
    }

    public void setLevel5Hash(String level5Hash) {
        this.level5Hash = level5Hash;
    }

    public long getLevel5Size() {
        return level5Size;
    }

    public void setLevel5Size(long level5Size) {
        this.level5Size = level5Size;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getFailProcess() {
        return failProcess;
    }

    public void setFailProcess(int failProcess) {
        this.failProcess = failProcess;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public MusicTransParamEnenty getTransParam() {
        return transParam;
    }

    @Override
    public void onTransParamParsed(MusicTransParamEnenty transParam) {
        this.transParam = transParam;
    }
}
