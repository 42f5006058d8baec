package com.zaltatro.android.musiccloud.bean;

import android.text.TextUtils;

import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.crash.common.util.StackTraceUtils;

import java.io.File;

/**
 * Cloud-side view of a song. serverId and cloudId use -1 to mean "not assigned"; toLocalMusic
 * treats any other cloudId as a cloud song.
 */
public class MusicCloudFile extends KGMusicForUI {
    private long serverId = -1;
    private long fileSize;
    private long lastModified;
    private int sourceType;
    private String filePath;
    private String remotePath;
    private String fileHash;
    private String albumName;
    private long cloudId = -1;

    /**
     * 0 for instances built by the no-arg constructor, 1 for those built from a LocalMusic.
     */
    private int origin = 0;
    private long createTime;
    private String tag;

    public MusicCloudFile() {
        setCloudFile(true);
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public long getCloudId() {
        return cloudId;
    }

    /**
     * The file size is 0 when the local path does not exist. The hash from FileUtils2 is stored as
     * both the file MD5 and fileHash.
     */
    public MusicCloudFile(LocalMusic music, String remotePath) {
        super(music);
        this.origin = 1;
        setCloudFile(true);
        setFilePath(music.getLocalPath());
        File file = new File(music.getLocalPath());
        setFileSize(file.exists() ? file.length() : 0);
        setHashValue(music.getHashValue());
        setDisplayName(music.getDisplayName());
        String fileHash = FileUtils2.getFileHash(music.getLocalPath());
        setFileMd5(fileHash);
        setFileHash(fileHash);
        setArtistName(music.getArtistName());
        setAddedTime(music.getAddedTime());
        setCreateTime(music.getAddedTime());
        setBitrate(music.getBitrate());
        setDuration(music.getDuration());
        setSource(AppConfig.SOURCE_MUSIC_CLOUD);
        // The cloud id from the music is used only when its cloud flag is 1. A non-null KGFile
        // below replaces it either way.
        if (music.getCloudFlag() == 1) {
            setCloudId(music.getCloudId());
        }
        // A null or empty remotePath falls back to the fixed default folder path.
        if (TextUtils.isEmpty(remotePath))
            setFolderPath("/\u97f3\u4e50\u4e91\u76d8");
        else
            setFolderPath(remotePath);

        KGFile kgFile = music.getKGFile();
        if (kgFile != null) {
            setSourceType(kgFile.getSourceType());
            setRemotePath(kgFile.getRemotePath());
            setAlbumName(kgFile.getRemotePath());
            setCloudId(kgFile.getCloudId());
            setUploadTime(kgFile.getUploadTime());
            setCloudStatus(kgFile.getCloudStatus());
            setCloudSource(kgFile.getCloudSource());
            setMixId(kgFile.getMixId());
            // Must come after the setters above, because the cloud info reads the remote path,
            // size, source type and hash through getters. songName and singerName are inherited
            // fields.
            setCloudInfo(MusicCloudManager.getInstance().buildMusicCloudInfo(this.getAddedTime(), this.getArtistName(),
                    this.getRemotePath(), this.getFileSize(), this.getSourceType(), this.getFileHash(),
                    MusicCloudHelper.getMixKey(songName, singerName, fileHash)));
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Zero or negative times are ignored and keep the previous value, which starts at 0.
     */
    public void setCreateTime(long createTime) {
        if (createTime > 0)
            this.createTime = createTime;
    }

    @Override
    public long getListenCount() {
        return listenCountLayout;
    }

    /**
     * Passing a null remotePath selects the default folder path.
     */
    public MusicCloudFile(LocalMusic music) {
        this(music, null);
    }

    /**
     * Builds a new LocalMusic plus a new KGFile from this file's fields. The cloud flag and id are
     * set only when cloudId is not -1.
     */
    public static LocalMusic toLocalMusic(MusicCloudFile music) {
        LocalMusic localMusic = new LocalMusic();
        localMusic.setSongId(music.getSongId());
        localMusic.setSongName(music.getSongName());
        localMusic.setHashValue(music.getHashValue());
        localMusic.setDisplayName(music.getDisplayName());
        localMusic.setSize(music.getSize());
        localMusic.setFileName(music.getFileName());
        localMusic.setCoverUrl(music.getCoverUrl());
        localMusic.setBackupCoverUrl(music.getBackupCoverUrl());
        localMusic.setAddedTime(music.getAddedTime());
        localMusic.setArtistName(music.getArtistName());
        localMusic.setMixId(music.getMixId());
        KGFile kgFile = new KGFile();
        kgFile.setFilePath(music.getFilePath());
        kgFile.setRemotePath(music.getRemotePath());
        kgFile.setSourceType(music.getSourceType());
        kgFile.setAddedTime(music.getAddedTime());
        kgFile.setHashValue(music.getHashValue());
        kgFile.setDisplayName(music.getDisplayName());
        kgFile.setMixId(music.getMixId());
        localMusic.setKGFile(kgFile);
        if (music.getCloudId() != -1) {
            localMusic.setCloudFlag(1);
            localMusic.setCloudId(music.getCloudId());
        }
        return localMusic;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getOrigin() {
        return origin;
    }

    public String getTag() {
        // Never returns null; a null tag reads as "".
        return tag == null ? "" : tag;
    }

    public void setTag(String tag) {
        // report the call site when an empty tag is set
        if (TextUtils.isEmpty(tag)) {
            Throwable throwable = new Throwable();
            String info = StackTraceUtils.getStackTrace(throwable, 0, true);
            ExceptionReporter.getInstance().report(11210930, 500, (tag == null ? "null," : "空,") + info);
        }
        this.tag = tag;
    }
}
