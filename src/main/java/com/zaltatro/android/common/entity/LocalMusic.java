package com.zaltatro.android.common.entity;

import android.os.Parcel;

import com.zaltatro.common.filemanager.entity.KGFile;

/** A song stored on this device, with the file and scan details of the local library. */
public class LocalMusic extends KGMusic {

    public static final Creator<LocalMusic> CREATOR = new Creator<LocalMusic>() {
        @Override
        public LocalMusic createFromParcel(Parcel in) {
            return new LocalMusic(in);
        }

        @Override
        public LocalMusic[] newArray(int size) {
            return new LocalMusic[size];
        }
    };

    private KGFile kgFile;

    public LocalMusic() {
    }

    protected LocalMusic(Parcel in) {
        super(in);
        localPath = in.readString();
        scanForNoExistType = in.readInt();
        type = in.readInt();
        valid = in.readInt() != 0;
        playable = in.readInt() != 0;
        fileValid = in.readInt() != 0;
        fileExists = in.readInt() != 0;
        localFileId = in.readLong();
        displayInfo = in.readString();
        bpm = in.readInt();
        hashFixState = in.readInt();
        folderName = in.readString();
        fileFlag = in.readInt();
        cloudFlag = in.readInt();
        uploadable = in.readInt() != 0;
        filteredByScan = in.readInt() != 0;
        fileExist = in.readInt() != 0;
        timestamp = in.readLong();
        sortOrder = in.readInt();
        qualityLevel = in.readInt();
        playCount = in.readLong();
        oldSongId = in.readLong();
        mvId = in.readString();
        localPlayCount = in.readInt();
        localAudioId = in.readLong();
        authorName = in.readString();
        kgFile = in.readParcelable(KGFile.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(localPath);
        dest.writeInt(scanForNoExistType);
        dest.writeInt(type);
        dest.writeInt(valid ? 1 : 0);
        dest.writeInt(playable ? 1 : 0);
        dest.writeInt(fileValid ? 1 : 0);
        dest.writeInt(fileExists ? 1 : 0);
        dest.writeLong(localFileId);
        dest.writeString(displayInfo);
        dest.writeInt(bpm);
        dest.writeInt(hashFixState);
        dest.writeString(folderName);
        dest.writeInt(fileFlag);
        dest.writeInt(cloudFlag);
        dest.writeInt(uploadable ? 1 : 0);
        dest.writeInt(filteredByScan ? 1 : 0);
        dest.writeInt(fileExist ? 1 : 0);
        dest.writeLong(timestamp);
        dest.writeInt(sortOrder);
        dest.writeInt(qualityLevel);
        dest.writeLong(playCount);
        dest.writeLong(oldSongId);
        dest.writeString(mvId);
        dest.writeInt(localPlayCount);
        dest.writeLong(localAudioId);
        dest.writeString(authorName);
        dest.writeParcelable(kgFile, flags);
    }

    /** The song that this file holds: its names and singers, kept in the music entity itself. */
    public KGMusic getSongInfo() {
        return this;
    }

    /** The song that this file holds, for playing it; see {@link #getSongInfo()}. */
    public KGMusic toKGMusic() {
        return getSongInfo();
    }

    /**
     * What downloading the song to a better quality needs: 0 ask the server first, 2 nothing to
     * download; not parcelled.
     */
    private int downloadStatus;

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /** The song's file on this device. */
    public KGFile getKGFile() {
        return kgFile;
    }

    public KGFile getKgFile() {
        return kgFile;
    }

    public KGFile getFile() {
        return kgFile;
    }

    public KGFile getLocalFile() {
        return kgFile;
    }

    public void setKGFile(KGFile kgFile) {
        this.kgFile = kgFile;
    }

    String localPath;
    int scanForNoExistType;
    int type;
    boolean valid;
    boolean playable;
    boolean fileValid;
    boolean fileExists;
    SingerInfo singerInfo;
    long localFileId;
    String displayInfo;
    int bpm;
    int hashFixState;
    String folderName;
    int fileFlag;
    int cloudFlag;
    boolean uploadable;
    boolean filteredByScan;
    boolean fileExist;
    long timestamp;
    int sortOrder;
    int qualityLevel;
    long playCount;
    long oldSongId;
    String mvId;
    int localPlayCount;
    long localAudioId;
    String authorName;

    public String getLocalPath() {
        return localPath;
    }

    public void setScanForNoExistType(int scanForNoExistType) {
        this.scanForNoExistType = scanForNoExistType;
    }

    public int getType() {
        return type;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isFileValid() {
        return fileValid;
    }

    public boolean isFileExists() {
        return fileExists;
    }

    public SingerInfo getSingerInfo() {
        return singerInfo;
    }

    public long getLocalFileId() {
        return localFileId;
    }

    public String getDisplayInfo() {
        return displayInfo;
    }

    public int getBpm() {
        return bpm;
    }

    public void setHashFixState(int hashFixState) {
        this.hashFixState = hashFixState;
    }

    /** The state of the song's hash fix, as FixMusicManager and setHashFixState set it. */
    public int getHashFixState() {
        return hashFixState;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFileFlag(int fileFlag) {
        this.fileFlag = fileFlag;
    }

    public int getCloudFlag() {
        return cloudFlag;
    }

    public void setCloudFlag(int cloudFlag) {
        this.cloudFlag = cloudFlag;
    }

    public boolean isUploadable() {
        return uploadable;
    }

    public boolean isFilteredByScan() {
        return filteredByScan;
    }

    public boolean isFileExist() {
        return fileExist;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getOldSongId() {
        return oldSongId;
    }

    public String getMvId() {
        return mvId;
    }

    public int getLocalPlayCount() {
        return localPlayCount;
    }

    public long getLocalAudioId() {
        return localAudioId;
    }

    public String getAuthorName() {
        return authorName;
    }

    /** A separate copy of this song and its file, made through its parcel form; changes to it leave this one as it is. */
    public LocalMusic copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new LocalMusic(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
