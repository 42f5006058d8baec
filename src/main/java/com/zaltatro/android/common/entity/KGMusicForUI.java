package com.zaltatro.android.common.entity;

import android.os.Parcel;

/** A KGMusic with the extra state that list screens show beside it. */
public class KGMusicForUI extends KGMusic {

    public static final Creator<KGMusicForUI> CREATOR = new Creator<KGMusicForUI>() {
        @Override
        public KGMusicForUI createFromParcel(Parcel in) {
            return new KGMusicForUI(in);
        }

        @Override
        public KGMusicForUI[] newArray(int size) {
            return new KGMusicForUI[size];
        }
    };

    /** The module the song was queued from (a playlist page names its source path). */
    private String moduleName;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public KGMusicForUI() {
    }

    /** Copies the song's own fields; the list state starts empty. */
    public KGMusicForUI(KGMusic music) {
        if (music != null) {
        this.hash = music.hash;
        this.displayName = music.displayName;
        this.mixId = music.mixId;
        this.songName = music.songName;
        this.hashValue = music.hashValue;
        this.singerName = music.singerName;
        this.artistName = music.artistName;
        this.id = music.id;
        this.albumId = music.albumId;
        this.source = music.source;
        this.audioId = music.audioId;
        this.trackName = music.trackName;
        this.musicId = music.musicId;
        this.songId = music.songId;
        this.extraInfo = music.extraInfo;
        this.albumName = music.albumName;
        this.imageUrl = music.imageUrl;
        this.filePath = music.filePath;
        this.extra = music.extra;
        this.sourceInfo = music.sourceInfo;
        this.duration = music.duration;
        this.mixSongId = music.mixSongId;
        this.ktvHash = music.ktvHash;
        this.albumAudioId = music.albumAudioId;
        this.sourcePath = music.sourcePath;
        this.privilege = music.privilege;
        this.fileId = music.fileId;
        this.coverUrl = music.coverUrl;
        this.traceInfo = music.traceInfo;
        this.remark = music.remark;
        this.mvHash = music.mvHash;
        this.feeType = music.feeType;
        this.extName = music.extName;
        this.bitrate = music.bitrate;
        this.albumImageUrl = music.albumImageUrl;
        this.accompanyHash = music.accompanyHash;
        this.sourceType = music.sourceType;
        this.flag = music.flag;
        this.sqHash = music.sqHash;
        this.sortKey = music.sortKey;
        this.songHash = music.songHash;
        this.singerImageUrl = music.singerImageUrl;
        this.hqHash = music.hqHash;
        this.hashKey = music.hashKey;
        this.fileSize = music.fileSize;
        this.feeKey = music.feeKey;
        this.version = music.version;
        this.trackerHolder = music.trackerHolder;
        this.taskId = music.taskId;
        this.size = music.size;
        this.singers = music.singers;
        this.originalId = music.originalId;
        this.musicCloudInfo = music.musicCloudInfo;
        this.losslessHash = music.losslessHash;
        this.highQualityHash = music.highQualityHash;
        this.fileName = music.fileName;
        this.fileHash = music.fileHash;
        this.feeInfo = music.feeInfo;
        this.sourceId = music.sourceId;
        this.playSource = music.playSource;
        this.playSourceText = music.playSourceText;
        this.name = music.name;
        this.filename = music.filename;
        this.favType = music.favType;
        this.extraTag = music.extraTag;
        this.tempMusic = music.tempMusic;
        this.uploadState = music.uploadState;
        this.trackInfo = music.trackInfo;
        this.sourceName = music.sourceName;
        this.singer = music.singer;
        this.serverId = music.serverId;
        this.playlistId = music.playlistId;
        this.playUrl = music.playUrl;
        this.payType = music.payType;
        this.oldCpy = music.oldCpy;
        this.mvType = music.mvType;
        this.language = music.language;
        this.ktvSongId = music.ktvSongId;
        this.imageUrlTemplate = music.imageUrlTemplate;
        this.globalCollectionId = music.globalCollectionId;
        this.fullName = music.fullName;
        this.fixStatus = music.fixStatus;
        this.feeExtra = music.feeExtra;
        this.failProcess = music.failProcess;
        this.cover = music.cover;
        this.authorId = music.authorId;
        this.alias = music.alias;
        this.ztcMark = music.ztcMark;
        this.tag = music.tag;
        this.superMp3Size = music.superMp3Size;
        this.superMp3Hash = music.superMp3Hash;
        this.status = music.status;
        this.sqSize = music.sqSize;
        this.specialId = music.specialId;
        this.sourcePage = music.sourcePage;
        this.sourceFlag = music.sourceFlag;
        this.sort = music.sort;
        this.songSource = music.songSource;
        this.sharedHash = music.sharedHash;
        this.rcFlag = music.rcFlag;
        this.quality = music.quality;
        this.position = music.position;
        this.playlistName = music.playlistName;
        this.mvTrack = music.mvTrack;
        this.musicSource = music.musicSource;
        this.musicName = music.musicName;
        this.musicCloud = music.musicCloud;
        this.mode = music.mode;
        this.mimeType = music.mimeType;
        this.m4aSize = music.m4aSize;
        this.localFileExists = music.localFileExists;
        this.ktvUpdateTime = music.ktvUpdateTime;
        this.from = music.from;
        this.downloadType = music.downloadType;
        this.downloadSource = music.downloadSource;
        this.cloudId = music.cloudId;
        this.clickPlay = music.clickPlay;
        this.charge = music.charge;
        this.available = music.available;
        this.audioType = music.audioType;
        this.accompanyUpdateTime = music.accompanyUpdateTime;
        this.downloaded = music.downloaded;
        this.cloudOnly = music.cloudOnly;
        this.cached = music.cached;
        this.traceName = music.traceName;
        this.title = music.title;
        this.statSource = music.statSource;
        this.statInfo = music.statInfo;
        this.specialTag = music.specialTag;
        this.songKey = music.songKey;
        this.priceType = music.priceType;
        this.playHash = music.playHash;
        this.pic = music.pic;
        this.originalFileName = music.originalFileName;
        this.mvHashValue = music.mvHashValue;
        this.mixIdValue = music.mixIdValue;
        this.mixIdString = music.mixIdString;
        this.mixHash = music.mixHash;
        this.mediaPrivilege = music.mediaPrivilege;
        this.matchKey = music.matchKey;
        this.listId = music.listId;
        this.listCloudId = music.listCloudId;
        this.ktvFlag = music.ktvFlag;
        this.key = music.key;
        this.itemType = music.itemType;
        this.imgUrl = music.imgUrl;
        this.hashStd = music.hashStd;
        this.hashSq = music.hashSq;
        this.hashHq = music.hashHq;
        this.genre = music.genre;
        this.fileMd5 = music.fileMd5;
        this.feeValue = music.feeValue;
        this.feeAlbumId = music.feeAlbumId;
        this.favStatus = music.favStatus;
        this.favInfo = music.favInfo;
        this.extraSource = music.extraSource;
        this.expContent = music.expContent;
        this.copyrightFlag = music.copyrightFlag;
        this.cloudInfo = music.cloudInfo;
        this.cloudFileId = music.cloudFileId;
        this.bitRate = music.bitRate;
        this.beginTime = music.beginTime;
        this.backupCoverUrl = music.backupCoverUrl;
        this.audioName = music.audioName;
        this.albumPrivilege = music.albumPrivilege;
        this.albumCoverUrl = music.albumCoverUrl;
        this.addedTime = music.addedTime;
        this.sqHashValue = music.sqHashValue;
        this.sourceTag = music.sourceTag;
        this.h320HashValue = music.h320HashValue;
        this.localId = music.localId;
        this.wrapperHash = music.wrapperHash;
        this.trackerData = music.trackerData;
        this.specialKey = music.specialKey;
        this.repairFlag = music.repairFlag;
        this.recommendKey = music.recommendKey;
        this.moduleId = music.moduleId;
        this.fileInfo = music.fileInfo;
        this.count = music.count;
        this.chargeStatus = music.chargeStatus;
        this.attachInfo = music.attachInfo;
        this.addTime = music.addTime;
        this.ugcInfo = music.ugcInfo;
        this.traceSource = music.traceSource;
        this.timeLength = music.timeLength;
        this.radioId = music.radioId;
        this.ownerName = music.ownerName;
        this.ownerId = music.ownerId;
        this.jumpInfo = music.jumpInfo;
        this.highlightFlag = music.highlightFlag;
        this.fileType = music.fileType;
        this.fileSource = music.fileSource;
        this.cloudListSequence = music.cloudListSequence;
        this.cloudCollectionId = music.cloudCollectionId;
        this.cloudListType = music.cloudListType;
        this.cloudListStatus = music.cloudListStatus;
        this.cloudListPicType = music.cloudListPicType;
        this.cloudListName = music.cloudListName;
        this.cloudListId = music.cloudListId;
        this.reason = music.reason;
        this.cloudListOrigin = music.cloudListOrigin;
        this.cloudListCreator = music.cloudListCreator;
        this.cloudListCover = music.cloudListCover;
        this.sourceFrom = music.sourceFrom;
        this.musicFeeInfo = music.musicFeeInfo;
        this.musicType = music.musicType;
        this.genreId = music.genreId;
        this.marked = music.marked;
        this.localFlag = music.localFlag;
        this.albumCover = music.albumCover;
        }
    }

    protected KGMusicForUI(Parcel in) {
        super(in);
        category = in.readString();
        flagInfo = in.readString();
        fileDownloaded = in.readInt() != 0;
        fav = in.readInt() != 0;
        singerAlias = in.readString();
        viewType = in.readInt();
        trackId = in.readLong();
        sortFlag = in.readInt();
        singerAvatar = in.readString();
        failType = in.readInt();
        oname = in.readString();
        listName = in.readString();
        iconUrl = in.readString();
        displayType = in.readInt();
        deleteFlag = in.readInt();
        needPay = in.readInt() != 0;
        flagged = in.readInt() != 0;
        toId = in.readLong();
        subTitle = in.readString();
        sortOrder = in.readInt();
        recSource = in.readString();
        playlistSongId = in.readLong();
        playCount = in.readLong();
        pinyinType = in.readInt();
        feeTag = in.readString();
        favKey = in.readInt();
        cloudVersion = in.readString();
        cloudFlag = in.readInt();
        accompanyFlag = in.readInt();
        accompanimentHash = in.readString();
        timestamp = in.readLong();
        statisticSource = in.readString();
        specialName = in.readString();
        recHash = in.readString();
        musicLibId = in.readInt();
        listUserName = in.readString();
        listUserId = in.readLong();
        listType = in.readInt();
        listSource = in.readInt();
        index = in.readInt();
        globalId = in.readString();
        forceDownload = in.readInt() != 0;
        fo = in.readString();
        displaySource = in.readString();
        description = in.readString();
        restricted = in.readInt() != 0;
        playLimited = in.readInt() != 0;
        local = in.readInt() != 0;
        inCloud = in.readInt() != 0;
        favorite = in.readInt() != 0;
        disabled = in.readInt() != 0;
        uniqueKey = in.readInt();
        titlePinyin = in.readString();
        tagState = in.readInt();
        sourceHash = in.readString();
        songNamePinyin = in.readString();
        singerType = in.readInt();
        singerNamePinyin = in.readString();
        showFlag = in.readInt();
        rowId = in.readLong();
        recTagType = in.readInt();
        recFlag = in.readInt();
        qualityType = in.readInt();
        flags = in.readInt();
        downloadState = in.readInt();
        displayText = in.readString();
        cloudState = in.readInt();
        cloudSongId = in.readLong();
        cacheState = in.readInt();
        artistPinyin = in.readString();
        updateTime = in.readLong();
        traceTag = in.readString();
        sortWeight = in.readInt();
        path = in.readString();
        lastModifyTime = in.readLong();
        isMusic = in.readInt();
        isAdd = in.readInt();
        ext = in.readString();
        createTime = in.readLong();
        cloudPath = in.readString();
        cloudName = in.readString();
        clickSource = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(category);
        dest.writeString(flagInfo);
        dest.writeInt(fileDownloaded ? 1 : 0);
        dest.writeInt(fav ? 1 : 0);
        dest.writeString(singerAlias);
        dest.writeInt(viewType);
        dest.writeLong(trackId);
        dest.writeInt(sortFlag);
        dest.writeString(singerAvatar);
        dest.writeInt(failType);
        dest.writeString(oname);
        dest.writeString(listName);
        dest.writeString(iconUrl);
        dest.writeInt(displayType);
        dest.writeInt(deleteFlag);
        dest.writeInt(needPay ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
        dest.writeLong(toId);
        dest.writeString(subTitle);
        dest.writeInt(sortOrder);
        dest.writeString(recSource);
        dest.writeLong(playlistSongId);
        dest.writeLong(playCount);
        dest.writeInt(pinyinType);
        dest.writeString(feeTag);
        dest.writeInt(favKey);
        dest.writeString(cloudVersion);
        dest.writeInt(cloudFlag);
        dest.writeInt(accompanyFlag);
        dest.writeString(accompanimentHash);
        dest.writeLong(timestamp);
        dest.writeString(statisticSource);
        dest.writeString(specialName);
        dest.writeString(recHash);
        dest.writeInt(musicLibId);
        dest.writeString(listUserName);
        dest.writeLong(listUserId);
        dest.writeInt(listType);
        dest.writeInt(listSource);
        dest.writeInt(index);
        dest.writeString(globalId);
        dest.writeInt(forceDownload ? 1 : 0);
        dest.writeString(fo);
        dest.writeString(displaySource);
        dest.writeString(description);
        dest.writeInt(restricted ? 1 : 0);
        dest.writeInt(playLimited ? 1 : 0);
        dest.writeInt(local ? 1 : 0);
        dest.writeInt(inCloud ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(disabled ? 1 : 0);
        dest.writeInt(uniqueKey);
        dest.writeString(titlePinyin);
        dest.writeInt(tagState);
        dest.writeString(sourceHash);
        dest.writeString(songNamePinyin);
        dest.writeInt(singerType);
        dest.writeString(singerNamePinyin);
        dest.writeInt(showFlag);
        dest.writeLong(rowId);
        dest.writeInt(recTagType);
        dest.writeInt(recFlag);
        dest.writeInt(qualityType);
        dest.writeInt(this.flags);
        dest.writeInt(downloadState);
        dest.writeString(displayText);
        dest.writeInt(cloudState);
        dest.writeLong(cloudSongId);
        dest.writeInt(cacheState);
        dest.writeString(artistPinyin);
        dest.writeLong(updateTime);
        dest.writeString(traceTag);
        dest.writeInt(sortWeight);
        dest.writeString(path);
        dest.writeLong(lastModifyTime);
        dest.writeInt(isMusic);
        dest.writeInt(isAdd);
        dest.writeString(ext);
        dest.writeLong(createTime);
        dest.writeString(cloudPath);
        dest.writeString(cloudName);
        dest.writeInt(clickSource);
    }

    public KGMusic getMusic() {
        return this;
    }

    public KGSong getKGSong() {
        return toKGSong();
    }

    public KGSong getSong() {
        return toKGSong();
    }

    public String showLanguageTag;
    public boolean hasLanguageTag;
    public int sourceType;
    public String sourceTag;
    public long sourceId;
    public int sourceFrom;
    public int rank;
    public int foType;
    String category;
    String flagInfo;
    boolean fileDownloaded;
    boolean fav;
    SingerInfo singerInfo;
    String singerAlias;
    int viewType;
    long trackId;
    int sortFlag;
    String singerAvatar;
    int failType;
    String oname;
    String listName;
    String iconUrl;
    int displayType;
    int deleteFlag;
    boolean needPay;
    boolean flagged;
    long toId;
    String subTitle;
    int sortOrder;
    String recSource;
    long playlistSongId;
    long playCount;
    int pinyinType;
    String feeTag;
    int favKey;
    String cloudVersion;
    int cloudFlag;
    int accompanyFlag;
    String accompanimentHash;
    long timestamp;
    String statisticSource;
    String specialName;
    String recHash;
    int musicLibId;
    String listUserName;
    long listUserId;
    int listType;
    int listSource;
    int index;
    String globalId;
    boolean forceDownload;
    String fo;
    String displaySource;
    String description;
    boolean restricted;
    boolean playLimited;
    boolean local;
    boolean inCloud;
    boolean favorite;
    boolean disabled;
    int uniqueKey;
    String titlePinyin;
    int tagState;
    String sourceHash;
    String songNamePinyin;
    int singerType;
    String singerNamePinyin;
    int showFlag;
    long rowId;
    int recTagType;
    int recFlag;
    int qualityType;
    int flags;
    int downloadState;
    String displayText;
    int cloudState;
    long cloudSongId;
    int cacheState;
    String artistPinyin;
    long updateTime;
    String traceTag;
    int sortWeight;
    String path;
    long lastModifyTime;
    int isMusic;
    int isAdd;
    String ext;
    long createTime;
    String cloudPath;
    String cloudName;
    int clickSource;

    public String getCategory() {
        return category;
    }

    public String getFlagInfo() {
        return flagInfo;
    }

    public boolean isFileDownloaded() {
        return fileDownloaded;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public SingerInfo getSingerInfo() {
        return singerInfo;
    }

    public String getSingerAlias() {
        return singerAlias;
    }

    public int getViewType() {
        return viewType;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public int getSortFlag() {
        return sortFlag;
    }

    public String getSingerAvatar() {
        return singerAvatar;
    }

    /** The singer's avatar that the list shows beside the song. */
    public void setSingerAvatar(String singerAvatar) {
        this.singerAvatar = singerAvatar;
    }

    public int getFailType() {
        return failType;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public long getToId() {
        return toId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getRecSource() {
        return recSource;
    }

    public long getPlaylistSongId() {
        return playlistSongId;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public int getPinyinType() {
        return pinyinType;
    }

    public String getFeeTag() {
        return feeTag;
    }

    public int getFavKey() {
        return favKey;
    }

    public String getCloudVersion() {
        return cloudVersion;
    }

    public int getCloudFlag() {
        return cloudFlag;
    }

    public int getAccompanyFlag() {
        return accompanyFlag;
    }

    public String getAccompanimentHash() {
        return accompanimentHash;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setStatisticSource(String statisticSource) {
        this.statisticSource = statisticSource;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public void setRecHash(String recHash) {
        this.recHash = recHash;
    }

    @Override
    public void setMusicLibId(int musicLibId) {
        this.musicLibId = musicLibId;
    }

    @Override
    public int getMusicLibId() {
        return musicLibId;
    }

    public void setListUserName(String listUserName) {
        this.listUserName = listUserName;
    }

    public void setListUserId(long listUserId) {
        this.listUserId = listUserId;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setListSource(int listSource) {
        this.listSource = listSource;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public void setForceDownload(int forceDownload) {
        this.forceDownload = forceDownload != 0;
    }

    public void setFo(String fo) {
        this.fo = fo;
    }

    public void setDisplaySource(String displaySource) {
        this.displaySource = displaySource;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isPlayLimited() {
        return playLimited;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isInCloud() {
        return inCloud;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setInCloud(boolean inCloud) {
        this.inCloud = inCloud;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getUniqueKey() {
        return uniqueKey;
    }

    public String getTitlePinyin() {
        return titlePinyin;
    }

    public int getTagState() {
        return tagState;
    }

    /**
     * Fixes the song's source once the list's fields are set on it: the source hash records the
     * hash the song was listed under, and stays once set.
     */
    public void syncSourceInfo() {
        if (sourceHash == null || sourceHash.length() == 0) {
            sourceHash = getHashValue();
        }
    }

    public String getSourceHash() {
        return sourceHash;
    }

    public String getSongNamePinyin() {
        return songNamePinyin;
    }

    public int getSingerType() {
        return singerType;
    }

    public String getSingerNamePinyin() {
        return singerNamePinyin;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public long getRowId() {
        return rowId;
    }

    public int getRecTagType() {
        return recTagType;
    }

    public int getRecFlag() {
        return recFlag;
    }

    public int getQualityType() {
        return qualityType;
    }

    public int getFlags() {
        return flags;
    }

    public int getDownloadState() {
        return downloadState;
    }

    /** The tip a list shows under the song (why it is recommended, say); empty for none. */
    String tipText;

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public String getDisplayText() {
        return displayText;
    }

    public int getCloudState() {
        return cloudState;
    }

    public long getCloudSongId() {
        return cloudSongId;
    }

    public int getCacheState() {
        return cacheState;
    }

    public String getArtistPinyin() {
        return artistPinyin;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setTraceTag(String traceTag) {
        this.traceTag = traceTag;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setIsMusic(int isMusic) {
        this.isMusic = isMusic;
    }

    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public void setClickSource(int clickSource) {
        this.clickSource = clickSource;
    }

    // ---- the state a self-built (cloud) playlist's rows carry ----

    long mvTime;
    long cloudAddTime;
    long tagFlags;
    int feeFlags;
    long ownerSpecialId;
    String reportSource;
    int originId;
    int subType;
    int listKind;
    /** Which playlist the song was played from: source, special id and name (see the playlist page). */
    public String playlistSign;
    String sourceListName;
    String sourceKey;
    String listIconUrl;
    String module;

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /** When the song's MV info was last checked. */
    public long getMvTime() {
        return mvTime;
    }

    public void setMvTime(long mvTime) {
        this.mvTime = mvTime;
    }

    /** When the song was added to the cloud playlist; 0 if unknown. */
    public long getCloudTime() {
        return cloudAddTime;
    }

    public void setCloudAddTime(long cloudAddTime) {
        this.cloudAddTime = cloudAddTime;
    }

    /** The time the list sorts by: the cloud add time, else the local add time. */
    public long getSortTime() {
        return cloudAddTime > 0 ? cloudAddTime : getAddTime();
    }

    /** The song's tag bits (0: no tags). */
    public long getTagFlags() {
        return tagFlags;
    }

    public void setTagFlags(long tagFlags) {
        this.tagFlags = tagFlags;
    }

    /** Takes the fee type from the right code that the fee check delivered (the privilege). */
    public void prepareFee() {
        setFeeType(getPrivilege());
    }

    /** Flags the song as one without rights (copyrightFlag 1) when its right code blocks it; 0 otherwise. */
    public void prepareCopyright() {
        copyrightFlag = com.zaltatro.framework.musicfees.MusicFeeUtils.isBlocked(getPrivilege()) ? 1 : 0;
    }

    /** The right code that the song's download button goes by: its privilege. */
    public int downloadBtn() {
        return getPrivilege();
    }

    /** The song's fee bits; the low four are its fee state. */
    public int getFeeFlags() {
        return feeFlags;
    }

    /**
     * Hands the playlist tag (playlistSign) on to the song's tracking extras, which plays and
     * reports read; the extras are made when the song has none. Runs after the list fields are set.
     */
    public void updateExtraInfo() {
        if (trackerHolder == null) {
            trackerHolder = new ExtraInfo();
        }
        trackerHolder.sourceTag = playlistSign;
    }

    public void setFeeFlags(int feeFlags) {
        this.feeFlags = feeFlags;
    }

    /** The special (collected playlist) that the song belongs to; 0 if none. */
    public long getOwnerSpecialId() {
        return ownerSpecialId;
    }

    public void setOwnerSpecialId(long ownerSpecialId) {
        this.ownerSpecialId = ownerSpecialId;
    }

    public String getReportSource() {
        return reportSource;
    }

    public void setReportSource(String reportSource) {
        this.reportSource = reportSource;
    }

    public int getOriginId() {
        return originId;
    }

    public void setOriginId(int originId) {
        this.originId = originId;
    }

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

    public String getSourceListName() {
        return sourceListName;
    }

    public void setSourceListName(String sourceListName) {
        this.sourceListName = sourceListName;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public String getListIconUrl() {
        return listIconUrl;
    }

    public void setListIconUrl(String listIconUrl) {
        this.listIconUrl = listIconUrl;
    }

    /** The module that listed the song, e.g. "collection". */
    public String getSourceModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /** The upper-case first letter of the song name (pinyin for Chinese), "#" for anything else. */
    public String getSongLetter() {
        return firstLetter(songNamePinyin, getSongName());
    }

    /** The upper-case first letter of the singer (pinyin for Chinese), "#" for anything else. */
    public String getSingerLetter() {
        return firstLetter(singerNamePinyin, getSingerName());
    }

    /** The song name's pinyin as keypad digits. */
    public String getNameT9() {
        return toT9(songNamePinyin);
    }

    public String getSingerT9() {
        return toT9(singerNamePinyin);
    }

    /** The first letters of the song name's pinyin syllables. */
    public String getNamePinyinInitials() {
        return initials(songNamePinyin);
    }

    public String getSingerPinyinInitials() {
        return initials(singerNamePinyin);
    }

    public String getNameT9Initials() {
        return toT9(getNamePinyinInitials());
    }

    public String getSingerT9Initials() {
        return toT9(getSingerPinyinInitials());
    }

    private static String firstLetter(String pinyin, String name) {
        String text = pinyin != null && pinyin.trim().length() > 0 ? pinyin.trim() : name;
        if (text == null || text.length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(text.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static String initials(String pinyin) {
        if (pinyin == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : pinyin.trim().split("\\s+")) {
            if (word.length() > 0) {
                sb.append(Character.toLowerCase(word.charAt(0)));
            }
        }
        return sb.toString();
    }

    /** Letters to the digits of a phone keypad (abc 2 ... wxyz 9); other characters are dropped. */
    private static String toT9(String text) {
        if (text == null) {
            return "";
        }
        final String keys = "22233344455566677778889999";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            if (c >= 'a' && c <= 'z') {
                sb.append(keys.charAt(c - 'a'));
            } else if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void setCloudVersion(String cloudVersion) {
        this.cloudVersion = cloudVersion;
    }

    int nameType;

    /** What the name the list sorts by starts with (LocalMusicDao.songNameType). */
    public int getNameType() {
        return nameType;
    }

    public void setNameType(int nameType) {
        this.nameType = nameType;
    }

    /** Where the song stands in the playlist's own order. */
    public int getSortWeight() {
        return sortWeight;
    }

    int collectSource;

    /** Where the collected list that holds the song came from (its source code). */
    public int getCollectSource() {
        return collectSource;
    }

    public void setCollectSource(int collectSource) {
        this.collectSource = collectSource;
    }
}
