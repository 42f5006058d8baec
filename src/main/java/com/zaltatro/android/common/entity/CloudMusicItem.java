package com.zaltatro.android.common.entity;

import android.os.Parcel;

import com.zaltatro.framework.mymusic.cloud.entity.CloudSongInfo;

/**
 * A song of a cloud (synced) playlist: the playlist entry's own ids and order, and the music that
 * it points at.
 */
public class CloudMusicItem extends KGMusic {

    public static final Creator<CloudMusicItem> CREATOR = new Creator<CloudMusicItem>() {
        @Override
        public CloudMusicItem createFromParcel(Parcel in) {
            return new CloudMusicItem(in);
        }

        @Override
        public CloudMusicItem[] newArray(int size) {
            return new CloudMusicItem[size];
        }
    };

    private KGMusic music;
    private KGMusic replacement;
    private KGMusic targetMusic;

    public CloudMusicItem() {
    }

    public CloudMusicItem(String source) {
        super(source);
    }

    /**
     * The item of one song of a cloud list (as the collect list answer fills SongTransParam: the
     * file id as its source type, the hash as its name, the mix id as its create time).
     */
    public CloudMusicItem(CloudSongInfo song, String source) {
        this(source);
        setFileId(song.getSourceType());
        setHash(song.getName());
        setDisplayName(song.getSongName());
        // the server's name is "singer - track", split as the song fetchers split it
        com.zaltatro.framework.common.entity.FileNameInfo names = com.zaltatro.android.common.utils.SongHashUtil.parseFileName(song.getSongName());
        setTrackName(names.getTrackName());
        setArtistName(names.getSingerName());
        setMixId(song.getCreateTime());
    }

    /** The item of one song of a cloud list's page, with its music made from the page's file fields. */
    public CloudMusicItem(com.zaltatro.framework.mymusic.cloudlist.SongSyncItem item, String source) {
        this(source);
        setFileId(item.getFileId());
        setHash(item.getHash());
        setDisplayName(item.getName());
        setMixId(item.getMixSongId());
        KGSong song = new KGSong(source);
        song.setDisplayName(item.getName());
        song.setHashValue(item.getHash());
        song.setSize(item.getSize());
        song.setMixId(item.getMixSongId());
        song.setAlbumId(item.getAlbumId());
        song.setDuration(item.getTimeLength());
        setMusic(song.toKGMusic());
    }

    public static CloudMusicItem fromKGSong(KGSong song) {
        CloudMusicItem item = new CloudMusicItem(song.getSource());
        item.setMusic(song.toKGMusic());
        return item;
    }

    protected CloudMusicItem(Parcel in) {
        super(in);
        weight = in.readInt();
        fileKey = in.readString();
        sortIndex = in.readInt();
        sortFlag = in.readInt();
        musicHash = in.readString();
        serverListId = in.readInt();
        localListId = in.readInt();
        index = in.readInt();
        uploadTag = in.readString();
        uploadSource = in.readInt();
        updateTime = in.readLong();
        traceTag = in.readString();
        sortWeight = in.readInt();
        songMixId = in.readLong();
        savePath = in.readString();
        playlistSongId = in.readLong();
        path = in.readString();
        musicMixId = in.readLong();
        musicLibId = in.readLong();
        mediaId = in.readLong();
        listSource = in.readInt();
        lastModifyTime = in.readLong();
        isMusic = in.readInt();
        isAdd = in.readInt();
        fileLength = in.readLong();
        ext = in.readString();
        createTime = in.readLong();
        cloudPath = in.readString();
        cloudName = in.readString();
        clickSource = in.readInt();
        cloudSongId = in.readLong();
        music = in.readParcelable(KGMusic.class.getClassLoader());
        subType = in.readInt();
        listKind = in.readInt();
        module = in.readString();
        cloudVersion = in.readString();
        replacement = in.readParcelable(KGMusic.class.getClassLoader());
        targetMusic = in.readParcelable(KGMusic.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(weight);
        dest.writeString(fileKey);
        dest.writeInt(sortIndex);
        dest.writeInt(sortFlag);
        dest.writeString(musicHash);
        dest.writeInt(serverListId);
        dest.writeInt(localListId);
        dest.writeInt(index);
        dest.writeString(uploadTag);
        dest.writeInt(uploadSource);
        dest.writeLong(updateTime);
        dest.writeString(traceTag);
        dest.writeInt(sortWeight);
        dest.writeLong(songMixId);
        dest.writeString(savePath);
        dest.writeLong(playlistSongId);
        dest.writeString(path);
        dest.writeLong(musicMixId);
        dest.writeLong(musicLibId);
        dest.writeLong(mediaId);
        dest.writeInt(listSource);
        dest.writeLong(lastModifyTime);
        dest.writeInt(isMusic);
        dest.writeInt(isAdd);
        dest.writeLong(fileLength);
        dest.writeString(ext);
        dest.writeLong(createTime);
        dest.writeString(cloudPath);
        dest.writeString(cloudName);
        dest.writeInt(clickSource);
        dest.writeLong(cloudSongId);
        dest.writeParcelable(music, flags);
        dest.writeInt(subType);
        dest.writeInt(listKind);
        dest.writeString(module);
        dest.writeString(cloudVersion);
        dest.writeParcelable(replacement, flags);
        dest.writeParcelable(targetMusic, flags);
    }

    /** The playlist entry's music, or the item itself while none has been set. */
    public KGMusic getMusic() {
        return music != null ? music : this;
    }

    public KGMusic getKgMusic() {
        return getMusic();
    }

    public KGMusic getKGMusic() {
        return getMusic();
    }

    public KGMusic toKGMusic() {
        return getMusic();
    }

    public void setMusic(KGMusic music) {
        this.music = music;
    }

    public void setMusic(KGMusicForUI music) {
        this.music = music;
    }

    public void setReplacement(KGMusic replacement) {
        this.replacement = replacement;
    }

    public KGMusic getReplacement() {
        return replacement;
    }

    public void setTargetMusic(KGMusic targetMusic) {
        this.targetMusic = targetMusic;
    }

    public KGMusic getTargetMusic() {
        return targetMusic;
    }

    int weight;
    String fileKey;
    int sortIndex;
    int sortFlag;
    String musicHash;
    int serverListId;
    int localListId;
    int index;
    String uploadTag;
    int uploadSource;
    long updateTime;
    String traceTag;
    int sortWeight;
    long songMixId;
    String savePath;
    long playlistSongId;
    String path;
    long musicMixId;
    long musicLibId;
    long mediaId;
    int listSource;
    long lastModifyTime;
    int isMusic;
    int isAdd;
    long fileLength;
    String ext;
    long createTime;
    String cloudPath;
    String cloudName;
    int clickSource;
    long cloudSongId;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(int sortFlag) {
        this.sortFlag = sortFlag;
    }

    public String getMusicHash() {
        return musicHash;
    }

    public void setServerListId(int serverListId) {
        this.serverListId = serverListId;
    }

    public void setLocalListId(int localListId) {
        this.localListId = localListId;
    }

    public void setIndex(Integer index) {
        this.index = index == null ? 0 : index;
    }

    public String getUploadTag() {
        return uploadTag;
    }

    public int getUploadSource() {
        return uploadSource;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getTraceTag() {
        return traceTag;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public long getSongMixId() {
        return songMixId;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getPlaylistSongId() {
        return playlistSongId;
    }

    public void setPlaylistSongId(long playlistSongId) {
        this.playlistSongId = playlistSongId;
    }

    public String getPath() {
        return path;
    }

    public long getMusicMixId() {
        return musicMixId;
    }

    /** The music library id; ids fit an int, as KGMusic keeps them. */
    @Override
    public int getMusicLibId() {
        return (int) musicLibId;
    }

    public long getMediaId() {
        return mediaId;
    }

    public int getListSource() {
        return listSource;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public int getIsMusic() {
        return isMusic;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getExt() {
        return ext;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public String getCloudName() {
        return cloudName;
    }

    public int getClickSource() {
        return clickSource;
    }

    public void setCloudSongId(long cloudSongId) {
        this.cloudSongId = cloudSongId;
    }

    // ---- what the cloud playlist's song rows tell the page ----

    int subType;
    int listKind;
    String module;
    String cloudVersion;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /** 1 a list the user built, 2 a list the user collected. */
    public int getListKind() {
        return listKind;
    }

    public void setListKind(int listKind) {
        this.listKind = listKind;
    }

    /** The module that added the song, e.g. "collection". */
    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /** The version of the song's row in the cloud list. */
    public String getCloudVersion() {
        return cloudVersion;
    }

    public void setCloudVersion(String cloudVersion) {
        this.cloudVersion = cloudVersion;
    }
}
