/*
 * Carries the state of one file download: where it comes from, how far it got, its errors and
 * retry count, its file paths and the song it belongs to. A chosen subset of fields crosses
 * processes as a Parcelable through writeToParcel and CREATOR in a fixed order; paths, song ids,
 * quality, download type, fail reason, speed and the cached song stay behind. applyDownloadState
 * maps the download engine's DownloadState onto integer state codes, setDownloadSize turns
 * successive byte counts into a speed, and loadKgMusic fetches the song from the database by
 * songId the first time it is needed and caches it.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.database.KGMusicDao;

public class DownloadTask implements Parcelable {

    /**
     * Android rebuilds tasks and allocates typed arrays through this creator; the two interface
     * methods delegate to the helpers below.
     */
    public final static Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {

        public DownloadTask createFromParcel(Parcel paramParcel) {
            return readFromParcel(paramParcel);
        }

        public DownloadTask[] newArray(int paramInt) {
            return createArray(paramInt);
        }

        public DownloadTask[] createArray(int size) {
            return new DownloadTask[size];
        }

        // Reads in exactly the order writeToParcel writes; fields not read here, such as filePath,
        // songId, downloadType or accelerated, keep their defaults (null, 0, false) in the
        // receiving process.
        public DownloadTask readFromParcel(Parcel source) {
            DownloadTask task = new DownloadTask();
            task.taskId = source.readLong();
            task.createTime = source.readLong();
            task.state = source.readInt();
            task.sourceUrl = source.readString();
            task.retryCount = source.readInt();
            task.errorCode = source.readInt();
            task.startOffset = source.readLong();
            task.endOffset = source.readLong();
            task.totalSize = source.readLong();
            // Booleans travel as ints; only 1 reads back true.
            task.isWifiOnly = source.readInt() == 1;
            task.referer = source.readString();
            task.priority = source.readInt();
            task.progress = source.readInt();
            task.mimeType = source.readString();
            task.elapsedTime = source.readLong();
            task.fileSize = source.readLong();
            task.sourceType = source.readInt();
            task.isResumable = source.readInt() == 1;
            task.errorType = source.readInt();
            task.isLocal = source.readInt() == 1;
            Initiator initiator = source.readParcelable(Initiator.class.getClassLoader());
            // Assigned directly, so a task written with a null initiator comes back with null.
            task.initiator = initiator;
            task.extraData = source.readString();
            return task;
        }

    };
    private long taskId;
    private long createTime;
    private int state;
    private String sourceUrl;
    private int retryCount;
    private int errorCode;
    private long startOffset;
    private long endOffset;
    private long totalSize;
    private boolean isWifiOnly;
    private String referer;
    private int priority;
    private String filePath;
    private String tempPath;
    private String fileName;
    private String savePath;
    private String fileUrl;
    private String hash;
    private int threadCount = 0;
    private String musicName;
    private int progress = 0;
    private long elapsedTime;
    private int sourceType;
    private int errorType;
    private long fileSize;
    private boolean isResumable;
    private String mimeType;
    /**
     * Cached song, filled by setKgMusic or on first use by loadKgMusic; getSingerName,
     * getSingerInfo and getMvHash read it as it is and do not load it.
     */
    private KGMusic kgMusic;
    private boolean isLocal;
    private Initiator initiator;
    private String extraData;
    /** Not parceled: measured again in each process from its own size updates. */
    private long speed;
    /**
     * Uptime in milliseconds of the previous setDownloadSize call; 0 means no sample yet, so the
     * first call only records the time.
     */
    private long sizeSampleTime;

    public DownloadTask() {
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /** The singers of the song being downloaded; null without its song. */
    public String getSingerName() {
        return kgMusic == null ? null : kgMusic.getSingerName();
    }

    /**
     * Uses only the cached song, so this is null until setKgMusic or loadKgMusic has attached one.
     */
    public SingerInfo getSingerInfo() {
        return kgMusic == null ? null : kgMusic.getSingerInfo();
    }

    /** The hash of the song's MV; null without its song. */
    public String getMvHash() {
        return kgMusic == null ? null : kgMusic.getMvHash();
    }

    /** The key that picks this task in the download list's edit mode, made from its id. */
    public int getUniqueKey() {
        // Folds the 64-bit id into an int by XORing its high half into its low half, the same
        // value Long.hashCode gives; for example, id 5 gives 5, and id 0x100000002 gives 1 ^ 2 =
        // 3.
        return (int) (taskId ^ (taskId >>> 32));
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public KGMusic getKgMusic() {
        return kgMusic;
    }

    public void setKgMusic(KGMusic kgMusic) {
        this.kgMusic = kgMusic;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getSourceType() {
        return sourceType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isResumable() {
        return isResumable;
    }

    public void setResumable(boolean isResumable) {
        this.isResumable = isResumable;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Maps the engine's state onto the task's int codes: waiting 6, downloading 2, stopped 5,
     * failed 4, succeeded 3. Any other engine state leaves state unchanged, and a null argument
     * throws NullPointerException from the switch.
     */
    public void applyDownloadState(DownloadState downloadState) {

        switch (downloadState) {
            case FILE_DOWNLOAD_STATE_WAITING:
                state = 6;
                break;
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                state = 2;
                break;
            case FILE_DOWNLOAD_STATE_STOP:
                state = 5;
                break;
            case FILE_DOWNLOAD_STATE_FAILED:
                state = 4;
                break;
            case FILE_DOWNLOAD_STATE_SUCCEEDED:
                state = 3;
                break;
            default:
        }
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /** The task's key in the download list (its row's download key): the source it is fetched from. */
    public String getKey() {
        return sourceUrl;
    }

    // The song and file the task fetches, as its row in the download list keeps them.
    private long fileId;
    private long songId;
    private long mixId;
    private int quality;
    private int downloadType;

    /** The file manager's id of the file being downloaded. */
    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    /** The local song the download belongs to; -1 when none. */
    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    /** The quality the song is downloaded in. */
    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** What is downloaded: 0 a song, 1 an MV (see DownloadTaskDao). */
    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    /** The holder type of the task's file in the download engine: an MV's download holder for an MV, else the song download holder. */
    public int getHolderType() {
        // Only downloadType 1 selects the MV holder; 0 and any other value get the song download
        // holder.
        return downloadType == 1 ? com.zaltatro.common.filemanager.entity.FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getType()
                : com.zaltatro.common.filemanager.entity.FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getType();
    }

    /** Why the download stopped short of the file (0 none; the other codes as the fee check gives them). */
    private int failReason;

    public int getFailReason() {
        return failReason;
    }

    public void setFailReason(int failReason) {
        this.failReason = failReason;
    }

    /** How many bytes are down (the start offset of the next read). */
    public long getDownloadSize() {
        // Shares the startOffset field with getStartOffset, so setStartOffset and setDownloadSize
        // both move it.
        return getStartOffset();
    }

    public void setDownloadSize(long downloadSize) {
        // Records a new byte count and, when possible, a speed in bytes per second. Example:
        // 100000 bytes at uptime 5000 ms, then 300000 bytes at 7000 ms, gives (300000 - 100000) *
        // 1000 / 2000 = 100000. The uptime clock keeps changes to the wall clock from skewing the
        // interval, and the integer division truncates.
        long now = android.os.SystemClock.elapsedRealtime();
        long previous = getStartOffset();
        // The speed is measured between two size updates of a running download.
        if (sizeSampleTime > 0 && now > sizeSampleTime && downloadSize >= previous) {
            speed = (downloadSize - previous) * 1000 / (now - sizeSampleTime);
        }
        // The time and offset move on even when no speed was computed, so the next interval is
        // measured from this call.
        sizeSampleTime = now;
        setStartOffset(downloadSize);
    }

    /** Bytes a second between the last two size updates (0 until there were two). */
    public long getSpeed() {
        return speed;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isWifiOnly() {
        return isWifiOnly;
    }

    public void setWifiOnly(boolean isWifiOnly) {
        this.isWifiOnly = isWifiOnly;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setInitiator(Initiator initiator) {
        this.initiator = initiator;
    }

    public Initiator getInitiator() {
        return initiator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the contract that readFromParcel follows value for value; booleans
        // go as 1 or 0.
        parcel.writeLong(taskId);
        parcel.writeLong(createTime);
        parcel.writeInt(state);
        parcel.writeString(sourceUrl);
        parcel.writeInt(retryCount);
        parcel.writeInt(errorCode);
        parcel.writeLong(startOffset);
        parcel.writeLong(endOffset);
        parcel.writeLong(totalSize);
        parcel.writeInt(isWifiOnly ? 1 : 0);
        parcel.writeString(referer);
        parcel.writeInt(priority);
        parcel.writeInt(progress);
        parcel.writeString(mimeType);
        parcel.writeLong(elapsedTime);
        parcel.writeLong(fileSize);
        parcel.writeInt(sourceType);
        parcel.writeInt(isResumable ? 1 : 0);
        parcel.writeInt(errorType);
        parcel.writeInt(isLocal ? 1 : 0);
        // Writes the Initiator's class name and contents; a null initiator is written as null and
        // read back as null.
        parcel.writeParcelable(initiator, flags);
        parcel.writeString(extraData);
    }

    /** Set when the task runs with the download speed-up (shown to non-VIP users in another colour). Not parceled. */
    private boolean accelerated;

    public boolean isAccelerated() {
        return accelerated;
    }

    public void setAccelerated(boolean accelerated) {
        this.accelerated = accelerated;
    }

    /** The cloud id of the task's song, 0 when the song is not known. */
    public long getCloudId() {
        // Goes through loadKgMusic, so the first call on a task without a cached song queries
        // KGMusicDao.
        KGMusic music = loadKgMusic();
        return music == null ? 0 : music.getCloudId();
    }

    public KGMusic loadKgMusic() {
        // Loads the song once by songId and caches it. The task's mime type is copied onto a
        // freshly loaded song but not onto one attached with setKgMusic. When the database has no
        // song, null is cached, so the next call queries again.
        if (getKgMusic() == null) {
            KGMusic kgMusic = KGMusicDao.getKGMusicById(getSongId());
            if (kgMusic != null) {
                kgMusic.setMimeType(getMimeType());
            }
            setKgMusic(kgMusic);
        }
        return getKgMusic();
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }
}
