package com.zaltatro.framework.service.entity;

import com.zaltatro.common.player.base.Playable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.common.player.manager.Initiator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the play queue: the song (a KGMusic), the page path it was played from and the
 * playback state that belongs to this entry rather than to the song.
 */
public class KGMusicWrapper implements Parcelable, Playable {

    public static final Creator<KGMusicWrapper> CREATOR = new Creator<KGMusicWrapper>() {
        @Override
        public KGMusicWrapper createFromParcel(Parcel in) {
            KGMusicWrapper wrapper = new KGMusicWrapper(
                    (KGMusic) in.readParcelable(KGMusic.class.getClassLoader()), in.readString());
            wrapper.file = in.readParcelable(KGFile.class.getClassLoader());
            wrapper.initiator = in.readParcelable(Initiator.class.getClassLoader());
            return wrapper;
        }

        @Override
        public KGMusicWrapper[] newArray(int size) {
            return new KGMusicWrapper[size];
        }
    };

    private KGMusic music;
    private KGFile file;
    private String sourcePath;
    private Initiator initiator;
    private com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo trackerInfo;

    public KGMusicWrapper(KGMusic music, String sourcePath) {
        this.music = music;
        this.sourcePath = sourcePath;
    }

    /** An entry of a file (a local or downloaded file) rather than of a song of a list. */
    public KGMusicWrapper(KGFile file, String sourcePath) {
        this.file = file;
        this.sourcePath = sourcePath;
    }

    public KGMusicWrapper(KGMusic music, String sourcePath, Initiator initiator) {
        this(music, sourcePath);
        this.initiator = initiator;
    }

    /** Reads an entry written by toJsonObject. */
    public KGMusicWrapper(JSONObject json) {
        this(new KGMusic(json.optString("source")), json.optString("sourcePath"));
        music.setHashValue(json.optString("hash"));
        music.setDisplayName(json.optString("displayName"));
        music.setSongName(json.optString("songName"));
        music.setSingerName(json.optString("singerName"));
        music.setMixId(json.optLong("mixId"));
        music.setDuration(json.optLong("duration"));
        music.setFilePath(json.optString("filePath", null));
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("sourcePath", sourcePath);
            if (music != null) {
                json.put("source", music.getSource());
                json.put("hash", music.getHashValue());
                json.put("displayName", music.getDisplayName());
                json.put("songName", music.getSongName());
                json.put("singerName", music.getSingerName());
                json.put("mixId", music.getMixId());
                json.put("duration", music.getDuration());
                json.put("filePath", music.getFilePath());
            }
        } catch (JSONException e) {
            // put only fails on NaN numbers, which none of these are
        }
        return json;
    }

    public JSONObject toJSONObject() {
        return toJsonObject();
    }

    public KGMusic getKGMusic() {
        return music;
    }

    public KGMusic getMusic() {
        return music;
    }

    /** The song with what it carries of the list it was queued from (list, singer, collection). */
    public KGMusic getInfo() {
        return music;
    }

    public KGMusic getKgMusic() {
        return music;
    }

    public KGFile getKGFile() {
        return file;
    }

    /** The file, or with create a file made from the song when the entry has none. */
    public KGFile getKGFile(boolean create) {
        if (file == null && create && music != null) {
            return music.toKGFile();
        }
        return file;
    }

    public KGFile toKGFile(boolean create) {
        return getKGFile(create);
    }

    public KGFile getFile() {
        return file;
    }

    /** The CDN statistics of the file's download, for the play report. */
    private String cdnStatics;

    public String getCdnStatics() {
        return cdnStatics;
    }

    public void setCdnStatics(String cdnStatics) {
        this.cdnStatics = cdnStatics;
    }

    public void setKGFile(KGFile file) {
        this.file = file;
    }

    public boolean hasKGFile() {
        return file != null;
    }

    /**
     * Readies an entry that came from another process (the PC link) for the queue: an entry with a
     * song but no file gets the file made from the song, which playback opens.
     */
    public void prepareForPlay() {
        if (file == null && music != null) {
            file = music.toKGFile();
        }
    }

    public boolean hasFile() {
        return file != null;
    }

    /** True for an entry made from a file rather than from a song. */
    public boolean isKGFile() {
        return music == null && file != null;
    }

    public boolean hasKGMusic() {
        return music != null;
    }

    public boolean hasMusic() {
        return music != null;
    }

    public boolean hasSong() {
        return music != null;
    }

    public KGMusic getSong() {
        return music;
    }

    public Initiator getInitiator() {
        return initiator;
    }

    public void setInitiator(Initiator initiator) {
        this.initiator = initiator;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSource() {
        return music != null ? music.getSource() : sourcePath;
    }

    /** Two entries are the same song when their hashes match, ignoring case. */
    public boolean isSameSong(KGMusicWrapper other) {
        if (other == null) {
            return false;
        }
        String hash = getHashValue();
        return !TextUtils.isEmpty(hash) && hash.equalsIgnoreCase(other.getHashValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
        dest.writeString(sourcePath);
        dest.writeParcelable(file, flags);
        dest.writeParcelable(initiator, flags);
    }

    public long getMixId() {
        return music != null ? music.getMixId() : file != null ? file.getMixId() : 0;
    }

    public String getHash() {
        return music != null ? music.getHash() : file != null ? file.getHash() : null;
    }

    public String getGlobalCollectionId() {
        return music != null ? music.getGlobalCollectionId() : null;
    }

    public String getDisplayName() {
        return music != null ? music.getDisplayName() : file != null ? file.getDisplayName() : null;
    }

    public String getHashValue() {
        return music != null ? music.getHashValue() : file != null ? file.getHashValue() : null;
    }

    public String getSongName() {
        return music != null ? music.getSongName() : file != null ? file.getSongName() : null;
    }

    public long getAudioId() {
        return music != null ? music.getAudioId() : file != null ? file.getAudioId() : 0;
    }

    public String getName() {
        return music != null ? music.getName() : file != null ? file.getName() : null;
    }

    public long getAlbumId() {
        return music != null ? music.getAlbumId() : file != null ? file.getAlbumId() : 0;
    }

    public long getSongId() {
        return music != null ? music.getSongId() : file != null ? file.getSongId() : 0;
    }

    public long getAlbumAudioId() {
        return music != null ? music.getAlbumAudioId() : 0;
    }

    public String getSingerName() {
        return music != null ? music.getSingerName() : file != null ? file.getSingerName() : null;
    }

    public long getDuration() {
        return music != null ? music.getDuration() : file != null ? file.getDuration() : 0;
    }

    public int getQuality() {
        return music != null ? music.getQuality() : file != null ? file.getQuality() : 0;
    }

    public String getExtName() {
        return music != null ? music.getExtName() : null;
    }

    public int getSourceType() {
        return music != null ? music.getSourceType() : file != null ? file.getSourceType() : 0;
    }

    public String getTrackName() {
        return music != null ? music.getTrackName() : file != null ? file.getTrackName() : null;
    }

    public String getSourceTag() {
        return music != null ? music.getSourceTag() : null;
    }

    public String getFileInfo() {
        return music != null ? music.getFileInfo() : null;
    }

    public String getArtistName() {
        return music != null ? music.getArtistName() : file != null ? file.getArtistName() : null;
    }

    public long getMusicId() {
        return music != null ? music.getMusicId() : 0;
    }

    public long getBitrate() {
        return music != null ? music.getBitrate() : 0;
    }

    public String getSongKey() {
        return music != null ? music.getSongKey() : null;
    }

    public int getPlaylistId() {
        return music != null ? music.getPlaylistId() : 0;
    }

    public String getFileHash() {
        return music != null ? music.getFileHash() : file != null ? file.getFileHash() : null;
    }

    public String getFeeInfo() {
        return music != null ? music.getFeeInfo() : null;
    }

    public String getCoverUrl() {
        return music != null ? music.getCoverUrl() : file != null ? file.getCoverUrl() : null;
    }

    public String getAlbumName() {
        return music != null ? music.getAlbumName() : file != null ? file.getAlbumName() : null;
    }

    public String getSourceInfo() {
        return music != null ? music.getSourceInfo() : null;
    }

    public String getSongHash() {
        return music != null ? music.getSongHash() : null;
    }

    public long getMixSongId() {
        return getMixId();
    }

    public long getCloudId() {
        return music != null ? music.getCloudId() : file != null ? file.getCloudId() : 0;
    }

    public long getTimeLength() {
        return music != null ? music.getTimeLength() : file != null ? file.getTimeLength() : 0;
    }

    public int getSpecialId() {
        return music != null ? music.getSpecialId() : 0;
    }

    public int getPrivilege() {
        return music != null ? music.getPrivilege() : file != null ? file.getPrivilege() : 0;
    }

    public String getPlaySource() {
        return music != null ? music.getPlaySource() : null;
    }

    public int getPayType() {
        return music != null ? music.getPayType() : file != null ? file.getPayType() : 0;
    }

    public int getMusicSource() {
        return music != null ? music.getMusicSource() : 0;
    }

    public long getFileSize() {
        return music != null ? music.getFileSize() : file != null ? file.getFileSize() : 0;
    }

    public String getFileName() {
        return music != null ? music.getFileName() : file != null ? file.getFileName() : null;
    }

    public long getAddTime() {
        return music != null ? music.getAddTime() : file != null ? file.getAddTime() : 0;
    }

    public int getFileId() {
        return music != null ? music.getFileId() : 0;
    }

    public String getSinger() {
        return music != null ? music.getSinger() : file != null ? file.getSinger() : null;
    }

    public String getExtraInfo() {
        return music != null ? music.getExtraInfo() : file != null ? file.getExtraInfo() : null;
    }

    public int getCharge() {
        return music != null ? music.getCharge() : 0;
    }

    String fo;
    long scidAlbumId;
    int playlistType;
    boolean listenPart;
    int userSelQuality;
    int startPosition;
    boolean localFile;
    boolean fileInfo;
    String recommendKey;
    int musicLinkSource;
    boolean needReload;
    boolean startFromBeginning;
    boolean networkMusic;
    boolean netFile;
    boolean musicValid;
    boolean netSource;
    boolean localSource;
    int trackNumber;
    String titleAndIdJson;
    String specialCode;
    int queuePosition;
    long pastTime;
    int downloadSource;
    String customTitle;
    String audioKey;
    boolean trialMode;
    int lastModified;
    boolean firstPlay;
    int feeType;
    int feeTaskTag;
    boolean feeProcessed;
    boolean thirtySecondClip;
    boolean specialItem;
    int songType;
    boolean parsed;
    boolean ownerKnown;
    boolean online;
    boolean offsetPlay;
    boolean localMusic;
    boolean kGMusic;
    boolean invalid;
    boolean fromKGFile;
    boolean fromCloud;
    boolean fileType;
    boolean fileSource;
    boolean feeTracked;
    boolean cloudSong;
    boolean cloudMusic;
    String url;
    String traceHash;
    String svar3;
    String subtitle;
    String sourceUrl;
    String sourceId;
    String sourceCode;
    int songStatus;
    String songSource;
    SceneInfo sceneInfo;
    String recordKey;
    String recordData;
    long recommendId;
    String qualityInfo;
    String playFrom;
    String pdtId;
    String pagePath;
    String musicHash;
    int musicFile;
    String moduleName;
    long moduleId;
    int maskOfForceDownload;
    int localType;
    long loadTime;
    String hashvalue;
    int hashType;
    long folderId;
    long expireTime;
    String downloadKey;
    String displayTitle;
    String displaySinger;
    String debugInfo;
    String couponId;
    boolean hasPrivilege;
    String convertKey;
    long commonId;
    String collectKey;
    long collectId;
    int chargeType;
    String chargeInfo;
    String audioPath;
    int playPos;
    boolean temporary;
    boolean inserted;
    boolean placeholder;
    long singerId;
    String userSelHash;
    String trackerUrl;
    int qualityLevel;
    long cloudUserId;
    boolean preloadEnabled;
    boolean netSong;
    boolean local;
    String fileKey;
    boolean trackerLoaded;
    boolean needReport;
    boolean userSelected;
    boolean cloudFile;
    int freePart;
    String downloadExtra;
    String cacheVoucher;
    boolean trackerFlag;
    String title;
    boolean restricted;
    boolean reload;
    boolean marked;
    int id;
    String filePath;
    int feeFlag;
    boolean dirty;
    boolean autoPlay;
    boolean skipDecode;
    boolean qualityCached;
    boolean fromCloudList;
    boolean cloudAvailable;
    int trackCount;
    String sourceKey;
    long recordId;
    int qualityType;
    String programKey;
    long programId;
    String mimeType;
    int listenPartHashOffset;
    MusicTransParamEnenty transParam;
    HashOffset hashOffset;
    int playType;
    long fileLength;
    int feeSource;
    int feeParam;
    int extraParam;
    int durationMs;
    int cacheType;
    int cacheFlag;

    public String getFo() {
        return fo;
    }

    public long getScidAlbumId() {
        return scidAlbumId;
    }

    public int getPlaylistType() {
        return playlistType;
    }

    public boolean isListenPart() {
        return listenPart;
    }

    public void setListenPart(boolean listenPart) {
        this.listenPart = listenPart;
    }

    /** The quality the user chose for this entry (QUALITY_NONE when none was chosen). */
    public com.zaltatro.common.entity.QualityLevel getUserSelQuality() {
        return com.zaltatro.common.entity.QualityLevel.fromValue(userSelQuality);
    }

    public int getStartPosition() {
        return startPosition;
    }

    /** The song's own data (its hashes by quality, album, cover, duration). */
    public KGMusic getMusicInfo() {
        return music;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    public boolean hasFileInfo() {
        return fileInfo;
    }

    public String getRecommendKey() {
        return recommendKey;
    }

    /** The search words the song was found with; null when it was not played from a search. */
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** The list kind the song is played from: the one set here, else the song's play source code. */
    public int getMusicLinkSource() {
        return musicLinkSource != 0 || music == null ? musicLinkSource : music.playSource;
    }

    public void setMusicLinkSource(int musicLinkSource) {
        this.musicLinkSource = musicLinkSource;
    }

    public void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    public boolean isStartFromBeginning() {
        return startFromBeginning;
    }

    public boolean isNetworkMusic() {
        return networkMusic;
    }

    public boolean isNetFile() {
        return netFile;
    }

    public boolean isMusicValid() {
        return musicValid;
    }

    public boolean hasNetSource() {
        return netSource;
    }

    public boolean hasLocalSource() {
        return localSource;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public String getTitleAndIdJson() {
        return titleAndIdJson;
    }

    public String getSpecialCode() {
        return specialCode;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public long getPastTime() {
        return pastTime;
    }

    public int getDownloadSource() {
        return downloadSource;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public String getAudioKey() {
        return audioKey;
    }

    public boolean isTrialMode() {
        return trialMode;
    }

    /** The part of the song a trial plays (set with the trial mode from the fee answer). */
    private transient com.zaltatro.common.musicfees2.fee.entity.SongInfo2.TrialInfo trialInfo;

    public com.zaltatro.common.musicfees2.fee.entity.SongInfo2.TrialInfo getTrialInfo() {
        return trialInfo;
    }

    public void setTrialInfo(com.zaltatro.common.musicfees2.fee.entity.SongInfo2.TrialInfo trialInfo) {
        this.trialInfo = trialInfo;
    }

    public void setTrialMode(boolean trialMode) {
        this.trialMode = trialMode;
    }

    public void setLastModified(int lastModified) {
        this.lastModified = lastModified;
    }

    public void setFirstPlay(boolean firstPlay) {
        this.firstPlay = firstPlay;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public void setFeeTaskTag(int feeTaskTag) {
        this.feeTaskTag = feeTaskTag;
    }

    public void setFeeProcessed(boolean feeProcessed) {
        this.feeProcessed = feeProcessed;
    }

    public boolean isThirtySecondClip() {
        return thirtySecondClip;
    }

    public boolean isSpecialItem() {
        return specialItem;
    }

    public boolean isSongType() {
        return songType != 0;
    }

    /** The entry's song type, which error reports and the cache check read (0 a plain song). */
    public int getSongType() {
        return songType;
    }

    public boolean isParsed() {
        return parsed;
    }

    public boolean isOwnerKnown() {
        return ownerKnown;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isOffsetPlay() {
        return offsetPlay;
    }

    public boolean isLocalMusic() {
        return localMusic;
    }

    public boolean isKGMusic() {
        return kGMusic;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public boolean isFromKGFile() {
        return fromKGFile;
    }

    public boolean isFromCloud() {
        return fromCloud;
    }

    public boolean isFileType() {
        return fileType;
    }

    public boolean isFileSource() {
        return fileSource;
    }

    public boolean isFeeTracked() {
        return feeTracked;
    }

    public boolean isCloudSong() {
        return cloudSong;
    }

    public boolean isCloudMusic() {
        return cloudMusic;
    }

    public String getUrl() {
        return url;
    }

    public String getTraceHash() {
        return traceHash;
    }

    public String getSvar3() {
        return svar3;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public int getSongStatus() {
        return songStatus;
    }

    public String getSongSource() {
        return songSource;
    }

    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public String getRecordKey() {
        return recordKey;
    }

    public String getRecordData() {
        return recordData;
    }

    public long getRecommendId() {
        return recommendId;
    }

    public String getQualityInfo() {
        return qualityInfo;
    }

    public String getPlayFrom() {
        return playFrom;
    }

    public String getPdtId() {
        return pdtId;
    }

    public String getPagePath() {
        return pagePath;
    }

    public String getMusicHash() {
        return musicHash;
    }

    public int getMusicFile() {
        return musicFile;
    }

    public String getModuleName() {
        return moduleName;
    }

    public long getModuleId() {
        return moduleId;
    }

    public int getMaskOfForceDownload() {
        return maskOfForceDownload;
    }

    public int getLocalType() {
        return localType;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public String getHashvalue() {
        return hashvalue;
    }

    public int getHashType() {
        return hashType;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getDisplaySinger() {
        return displaySinger;
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    /** The coupon that pays for this entry's play, or null. */
    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    /** Whether the device that hands the entry over says its user may play it in full. */
    public boolean hasPrivilege() {
        return hasPrivilege;
    }

    public void setHasPrivilege(boolean hasPrivilege) {
        this.hasPrivilege = hasPrivilege;
    }

    public String getConvertKey() {
        return convertKey;
    }

    /** The id that the songs of one paid album share, as text; empty when the song has none. */
    public String getCommonId() {
        return commonId > 0 ? String.valueOf(commonId) : "";
    }

    public String getCollectKey() {
        return collectKey;
    }

    public long getCollectId() {
        return collectId;
    }

    public int getChargeType() {
        return chargeType;
    }

    public String getChargeInfo() {
        return chargeInfo;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public boolean isInserted() {
        return inserted;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public long getSingerId() {
        return singerId;
    }

    public String getUserSelHash() {
        return userSelHash;
    }

    public String getTrackerUrl() {
        return trackerUrl;
    }

    /** The net song's data (its version, hashes) for an entry of a song. */
    public KGMusic getNetInfo() {
        return music;
    }

    /** The local file's data (its hash and path) for an entry of a file. */
    public KGFile getLocalInfo() {
        return file;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public long getCloudUserId() {
        return cloudUserId;
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    public boolean isNetSong() {
        return netSong;
    }

    public boolean isLocal() {
        return local;
    }

    /** The listen part of a paid song (its start and end), or null when the whole song plays. */
    public HashOffset getListenPartRange() {
        return getHashOffset();
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setTrackerLoaded(boolean trackerLoaded) {
        this.trackerLoaded = trackerLoaded;
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    public boolean isUserSelected() {
        return userSelected;
    }

    public boolean isCloudFile() {
        return cloudFile;
    }

    /** The audio ad that this wrapper plays (an ad's wrapper only); kept in this process. */
    private transient com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo audioAdInfo;

    public com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo getAudioAdInfo() {
        return audioAdInfo;
    }

    public void setAudioAdInfo(com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo audioAdInfo) {
        this.audioAdInfo = audioAdInfo;
    }

    /** Whether only the free part of the song is to be played. */
    public boolean getFreePart() {
        return freePart != 0;
    }

    public String getDownloadExtra() {
        return downloadExtra;
    }

    /** The key fee answers are kept under: the song's fee key, else the hash. */
    public String getFeeKey() {
        String key = music != null ? music.getFeeKey() : null;
        return key != null ? key : getHash();
    }

    public String getCacheVoucher() {
        return cacheVoucher;
    }

    public void setTrackerFlag(boolean trackerFlag) {
        this.trackerFlag = trackerFlag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFeeFlag(int feeFlag) {
        this.feeFlag = feeFlag;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isSkipDecode() {
        return skipDecode;
    }

    public boolean isQualityCached() {
        return qualityCached;
    }

    public boolean isFromCloudList() {
        return fromCloudList;
    }

    public boolean isCloudAvailable() {
        return cloudAvailable;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getQualityType() {
        return qualityType;
    }

    public String getProgramKey() {
        return programKey;
    }

    public long getProgramId() {
        return programId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getListenPartHashOffset() {
        return listenPartHashOffset;
    }

    public long getFileLength() {
        return fileLength;
    }

    public int getFeeSource() {
        return feeSource;
    }

    public int getFeeParam() {
        return feeParam;
    }

    public int getExtraParam() {
        return extraParam;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public int getCacheType() {
        return cacheType;
    }

    public int getCacheFlag() {
        return cacheFlag;
    }

    public int getFeeType() {
        return feeType == 0 && music != null ? music.getFeeType() : feeType;
    }

    public String getFilePath() {
        return filePath == null && music != null ? music.getFilePath() : filePath;
    }

    public long getId() {
        return id == 0 && music != null ? music.getId() : id;
    }

    public String getTitle() {
        return title == null && music != null ? music.getTitle() : title;
    }

    /** The fee parameters the song came with; they decide its listen part and exclusive state. */
    public MusicTransParamEnenty getTransParam() {
        return transParam == null && music != null ? music.getTransParam() : transParam;
    }

    public void setTransParam(MusicTransParamEnenty transParam) {
        this.transParam = transParam;
    }

    /** The play tracker the entry came with (a radio's or a voice command's), or null. */
    public com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo getTrackerInfo() {
        return trackerInfo;
    }

    public void setTrackerInfo(com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo trackerInfo) {
        this.trackerInfo = trackerInfo;
    }

    /** The part of a paid song that may be heard unbought, or null when the whole song plays. */
    public HashOffset getHashOffset() {
        return hashOffset;
    }

    public void setHashOffset(HashOffset hashOffset) {
        this.hashOffset = hashOffset;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /** Makes music the entry's song (e.g. the same song at another quality); its old file no longer applies. */
    public void setSource(KGMusic music) {
        this.music = music;
        this.file = null;
    }

    /**
     * Records the quality chosen for the entry (by the user, or by the device it is played on)
     * without switching its file; a track name that isn't empty renames its track too.
     */
    public void setUserSelQuality(String trackName, com.zaltatro.common.entity.QualityLevel level) {
        this.userSelQuality = level == null ? 0 : level.getValue();
        if (music != null && trackName != null && trackName.length() > 0) {
            music.setTrackName(trackName);
        }
    }

    /** Switches the entry to the song's file at level, under the track name the user chose. */
    public void switchQuality(String trackName, com.zaltatro.common.entity.QualityLevel level) {
        if (music != null) {
            setSource(music.forQuality(level));
            if (trackName != null) {
                music.setTrackName(trackName);
            }
        }
        this.qualityLevel = level.getValue();
        this.userSelQuality = level.getValue();
    }

    /** Hands the fee state found for this entry (fee type, fee parameters) on to its song, which the song table stores. */
    public void refreshFeeState() {
        if (music == null) {
            return;
        }
        if (feeType != 0) {
            music.setFeeType(feeType);
        }
        if (transParam != null) {
            music.setTransParam(transParam);
        }
    }

    /** The entry in one line for logs: song, hash, quality, file and path it came from. */
    public String toDebugString() {
        return "KGMusicWrapper{name=" + getDisplayName() + ", hash=" + getHash() + ", mixId=" + getMixId()
                + ", quality=" + getQuality() + ", fileId=" + getFileId() + ", filePath=" + getFilePath()
                + ", source=" + getSource() + ", sourcePath=" + sourcePath + "}";
    }
}
