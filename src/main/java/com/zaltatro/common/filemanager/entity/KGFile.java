package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file that the file manager knows: a song, video, package or resource, where it is stored, where
 * it is fetched from, and what it is. The file manager finds it again by its file key. Several
 * callers read one field under different names (a song's name is also its title and track name).
 */
public class KGFile implements Parcelable {
    public static final Creator<KGFile> CREATOR = new Creator<KGFile>() {
        @Override
        public KGFile createFromParcel(Parcel in) {
            KGFile file = new KGFile();
            file.readFromParcel(in);
            return file;
        }

        @Override
        public KGFile[] newArray(int size) {
            return new KGFile[size];
        }
    };

    /** the file's id in the file table */
    private long id;
    /** the key the file manager finds the file by */
    private String fileKey;
    /** the file's name, without extension */
    private String fileName;
    /** the extension, e.g. mp3 */
    private String extension;
    /** where the file is stored */
    private String filePath;
    /** the folder a download is saved in */
    private String saveDir;
    /** where a download is written until it finishes */
    private String tempPath;
    /** the address the file is fetched from */
    private String url;
    /** the addresses tried in turn */
    private String[] urls;
    /** the kind of file */
    private int fileType;
    /** the kind of file by name, e.g. audio_book */
    private String fileTypeName;
    /** in bytes */
    private long fileSize;
    /** the song's hash */
    private String hash;
    /** the file's own hash */
    private String fileHash;
    /** the video's hash */
    private String mvHash;
    /** the song's id across qualities */
    private long mixId;
    private long songId;
    private long audioId;
    private long albumId;
    /** the download task's id */
    private long taskId;
    private String songName;
    private String singerName;
    private String albumName;
    /** cover or thumbnail */
    private String imageUrl;
    /** in milliseconds */
    private long duration;
    private int bitrate;
    /** an AudioQuality type */
    private int quality;
    private String mimeType;
    private String referer;
    private String extraInfo;
    /** where the file came from */
    private String source;
    private int sourceType;
    private int feeSourceType;
    private int feeType;
    private String feeExtra;
    private int payType;
    private int privilege;
    private int failProcess;
    /** The hash repair's state of the file: 0 once FixMusicManager repaired its hash. */
    private int repairState;
    private int oldCpy;
    private int musicType;
    private int classId;
    private int classification;
    private int errorType;
    private int forceDownload;
    /** the path in the cloud */
    private String remotePath;
    private long cloudId;
    private long cloudFileId;
    private long uploadTime;
    private int cloudStatus;
    private int cloudSource;
    private long addedTime;
    private boolean multiThread;
    private boolean visible;
    /** the file is gone from storage */
    private boolean missing;
    private boolean newVersion;
    private boolean cached;
    private boolean recommended;
    private boolean h265;
    private boolean freeFlow;
    private boolean feeGateFlag;
    /** the playlist the file is played from */
    private String playlistId;
    private long addTime;
    private long lastModifyTime;

    public long getId() {
        return id;
    }

    public long getFileId() {
        return id;
    }

    /** Sets the file's id; returns this file, so that a lookup key can be made in one expression. */
    public KGFile setFileId(long fileId) {
        this.id = fileId;
        return this;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getKey() {
        return fileKey;
    }

    public String getHashKey() {
        return fileKey;
    }

    public String getTrackKey() {
        return fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDisplayName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getStoragePath() {
        return filePath;
    }

    public String getSourcePath() {
        return filePath;
    }

    public String n() {
        return filePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getFileUrl() {
        return url;
    }

    public String i() {
        return url;
    }

    public int getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getSize() {
        return fileSize;
    }

    public long f() {
        return fileSize;
    }

    public String getHash() {
        return hash;
    }

    public String getMusicHash() {
        return hash;
    }

    public String getHashValue() {
        return hash;
    }

    public String r() {
        return hash;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getMvHash() {
        return mvHash;
    }

    public long getMixId() {
        return mixId;
    }

    /** The play tracker data and the remark that a file keeps for its song; none is kept yet. */
    private String trackerInfo;
    private String remark;

    public String getTrackerInfo() {
        return trackerInfo;
    }

    public String getRemark() {
        return remark;
    }

    /** The mix id as text; empty when the file has none. */
    public String getMixIdText() {
        return mixId > 0 ? String.valueOf(mixId) : "";
    }

    public long ak() {
        return mixId;
    }

    public long getSongId() {
        return songId;
    }

    public long getAudioId() {
        return audioId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getSongName() {
        return songName;
    }

    public String getTrackName() {
        return songName;
    }

    public String getMusicName() {
        return songName;
    }

    public String getTitle() {
        return songName;
    }

    public String getName() {
        return songName;
    }

    public String getMvName() {
        return songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSinger() {
        return singerName;
    }

    public String getArtistName() {
        return singerName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCoverUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return imageUrl;
    }

    public long getDuration() {
        return duration;
    }

    public long getTimeLength() {
        return duration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getQuality() {
        return quality;
    }

    public int getQualityType() {
        return quality;
    }

    public int getQualityValue() {
        return quality;
    }

    public int getQualityLevel() {
        return quality;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getReferer() {
        return referer;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getFileExtraInfo() {
        return extraInfo;
    }

    public String getExtraData() {
        return extraInfo;
    }

    public String getSource() {
        return source;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getFeeType() {
        return feeType;
    }

    public String getFeeExtra() {
        return feeExtra;
    }

    public int getPayType() {
        return payType;
    }

    public int getPrivilege() {
        return privilege;
    }

    public int getFailProcess() {
        return failProcess;
    }

    public int getOldCpy() {
        return oldCpy;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public long getCloudId() {
        return cloudId;
    }

    public long getCloudFileId() {
        return cloudFileId;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public int getCloudStatus() {
        return cloudStatus;
    }

    public int getCloudSource() {
        return cloudSource;
    }

    public boolean isMultiThread() {
        return multiThread;
    }

    public boolean isMissing() {
        return missing;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setHashKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The name the file is shown under, which is its file name. */
    public void setDisplayName(String displayName) {
        this.fileName = displayName;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setExtName(String extension) {
        this.extension = extension;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSavePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadUrl(String url) {
        this.url = url;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public void setDownloadUrls(String[] urls) {
        this.urls = urls;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** The song is marked (as a favourite) by the user; kept while the file is in memory. */
    private boolean marked;

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * The same song's file at another quality: a copy of this record with that quality, whose
     * local path and URL are cleared, as that file is still to be found.
     */
    public KGFile copyWithQuality(com.zaltatro.common.entity.QualityLevel quality) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            KGFile copy = CREATOR.createFromParcel(parcel);
            copy.setQuality(quality.getValue());
            copy.setFilePath(null);
            copy.setUrl(null);
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    public void setMusicHash(String hash) {
        this.hash = hash;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    /** The mix id given as its decimal text; text that is no number sets 0. */
    public void setMixId(String mixId) {
        long value = 0;
        if (mixId != null) {
            try {
                value = Long.parseLong(mixId.trim());
            } catch (NumberFormatException e) {
                // no mix id
            }
        }
        this.mixId = value;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The song id as the net source gives it, as text; text that is no number leaves it. */
    public void setSongId(String songId) {
        try {
            this.songId = Long.parseLong(songId);
        } catch (NumberFormatException e) {
            // not a song id
        }
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHashValue(String hashValue) {
        this.hash = hashValue;
    }

    /** When the song was added to the user's music, in milliseconds. */
    public void setAddedTime(long addedTime) {
        this.addTime = addedTime;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void i(String songName) {
        this.songName = songName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setThumbnail(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The download's extra info (what getExtraData and getExtraInfo give back). */
    public void setExtraData(String extraData) {
        this.extraInfo = extraData;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setFeeSourceType(int feeSourceType) {
        this.feeSourceType = feeSourceType;
    }

    public void b(int feeSourceType) {
        this.feeSourceType = feeSourceType;
    }

    public void n(int feeSourceType) {
        this.feeSourceType = feeSourceType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public void setForceDownload(int forceDownload) {
        this.forceDownload = forceDownload;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setH265(boolean h265) {
        this.h265 = h265;
    }

    public void setFreeFlow(boolean freeFlow) {
        this.freeFlow = freeFlow;
    }

    public void setFeeGateFlag(boolean feeGateFlag) {
        this.feeGateFlag = feeGateFlag;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    /** the kind of file by name, e.g. audio_book */
    public void setFileType(String fileTypeName) {
        this.fileTypeName = fileTypeName;
    }

    public String getFileTypeName() {
        return fileTypeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(fileKey);
        dest.writeString(fileName);
        dest.writeString(extension);
        dest.writeString(filePath);
        dest.writeString(saveDir);
        dest.writeString(tempPath);
        dest.writeString(url);
        dest.writeStringArray(urls);
        dest.writeInt(fileType);
        dest.writeString(fileTypeName);
        dest.writeLong(fileSize);
        dest.writeString(hash);
        dest.writeString(fileHash);
        dest.writeString(mvHash);
        dest.writeLong(mixId);
        dest.writeLong(songId);
        dest.writeLong(audioId);
        dest.writeLong(albumId);
        dest.writeLong(taskId);
        dest.writeString(songName);
        dest.writeString(singerName);
        dest.writeString(albumName);
        dest.writeString(imageUrl);
        dest.writeLong(duration);
        dest.writeInt(bitrate);
        dest.writeInt(quality);
        dest.writeString(mimeType);
        dest.writeString(referer);
        dest.writeString(extraInfo);
        dest.writeString(source);
        dest.writeInt(sourceType);
        dest.writeInt(feeSourceType);
        dest.writeInt(feeType);
        dest.writeString(feeExtra);
        dest.writeInt(payType);
        dest.writeInt(privilege);
        dest.writeInt(failProcess);
        dest.writeInt(oldCpy);
        dest.writeInt(musicType);
        dest.writeInt(classId);
        dest.writeInt(classification);
        dest.writeInt(errorType);
        dest.writeInt(forceDownload);
        dest.writeString(remotePath);
        dest.writeLong(cloudId);
        dest.writeLong(cloudFileId);
        dest.writeLong(uploadTime);
        dest.writeInt(cloudStatus);
        dest.writeInt(cloudSource);
        dest.writeInt(multiThread ? 1 : 0);
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(missing ? 1 : 0);
        dest.writeInt(newVersion ? 1 : 0);
        dest.writeInt(cached ? 1 : 0);
        dest.writeInt(recommended ? 1 : 0);
        dest.writeInt(h265 ? 1 : 0);
        dest.writeInt(freeFlow ? 1 : 0);
        dest.writeInt(feeGateFlag ? 1 : 0);
        dest.writeString(playlistId);
        dest.writeLong(addTime);
        dest.writeLong(lastModifyTime);
    }

    public void readFromParcel(Parcel in) {
        id = in.readLong();
        fileKey = in.readString();
        fileName = in.readString();
        extension = in.readString();
        filePath = in.readString();
        saveDir = in.readString();
        tempPath = in.readString();
        url = in.readString();
        urls = in.createStringArray();
        fileType = in.readInt();
        fileTypeName = in.readString();
        fileSize = in.readLong();
        hash = in.readString();
        fileHash = in.readString();
        mvHash = in.readString();
        mixId = in.readLong();
        songId = in.readLong();
        audioId = in.readLong();
        albumId = in.readLong();
        taskId = in.readLong();
        songName = in.readString();
        singerName = in.readString();
        albumName = in.readString();
        imageUrl = in.readString();
        duration = in.readLong();
        bitrate = in.readInt();
        quality = in.readInt();
        mimeType = in.readString();
        referer = in.readString();
        extraInfo = in.readString();
        source = in.readString();
        sourceType = in.readInt();
        feeSourceType = in.readInt();
        feeType = in.readInt();
        feeExtra = in.readString();
        payType = in.readInt();
        privilege = in.readInt();
        failProcess = in.readInt();
        oldCpy = in.readInt();
        musicType = in.readInt();
        classId = in.readInt();
        classification = in.readInt();
        errorType = in.readInt();
        forceDownload = in.readInt();
        remotePath = in.readString();
        cloudId = in.readLong();
        cloudFileId = in.readLong();
        uploadTime = in.readLong();
        cloudStatus = in.readInt();
        cloudSource = in.readInt();
        multiThread = in.readInt() != 0;
        visible = in.readInt() != 0;
        missing = in.readInt() != 0;
        newVersion = in.readInt() != 0;
        cached = in.readInt() != 0;
        recommended = in.readInt() != 0;
        h265 = in.readInt() != 0;
        freeFlow = in.readInt() != 0;
        feeGateFlag = in.readInt() != 0;
        playlistId = in.readString();
        addTime = in.readLong();
        lastModifyTime = in.readLong();
    }

    /** The file's bit rate as the lists show it; KGFileForUI keeps the text its list was given. */
    public String getBitrateInfo() {
        return String.valueOf(bitrate);
    }

    /** The file's quality level as text; KGFileForUI keeps the text its list was given. */
    public String getQualityInfo() {
        return String.valueOf(quality);
    }

    public void setRepairState(int repairState) {
        this.repairState = repairState;
    }
}
