/*
 * Song entry for the music cloud, extending KGMusicForUI with local and remote paths, size,
 * hashes, ids, and pinyin and digit name variants. One constructor builds it from a LocalMusic,
 * reading the file's size and hash from disk. When that song has a KGFile, the constructor also
 * copies its cloud fields and builds the cloud info from them. toLocalMusic maps an entry back to
 * a LocalMusic with a KGFile and treats a cloud id of -1 as having none. Every constructor marks
 * the object as a cloud file.
 */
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

public class MusicCloudFile extends KGMusicForUI implements Cloneable {
    /**
     * -1 until setServerId is called.
     */
    private long serverId = -1;
    private long fileSize;
    private long lastModified;
    private int sourceType;
    private String filePath;
    private String remotePath;
    private String fileHash;
    private String albumName;
    /**
     * -1 means no cloud id; toLocalMusic sets the cloud flag only when this differs from -1.
     */
    private long cloudId = -1;

    /**
     * 0 when the entry is built empty and 1 when it is built from a LocalMusic. There is no
     * setter, so only the constructors decide this value.
     */
    private int origin = 0;
    private long createTime;
    private String tag;
    /** The hash of the file as stored on the cloud; MusicCloudInfo carries it as its cloud hash. */
    private String cloudHash;
    private int originCode;
    private String queryKeyword;
    private String albumNameValue;
    private String albumIdText;
    private String singerPinyinName;
    private String singerPinyinNameSimple;
    private String singerDigitName;
    private String singerDigitNameSimple;
    private String songPinyinName;
    private String songPinyinNameSimple;
    private String songDigitName;
    private String songDigitNameSimple;
    private int mediaType;

    /**
     * Everything except the cloud-file flag keeps its default here (ids -1, origin 0), so callers
     * fill the entry through setters.
     */
    public MusicCloudFile() {
        setCloudFile(true);
    }

    /** The key the cloud copy's file goes by: its hash on the cloud. */
    public String getFileKey() {
        return cloudHash;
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

    public MusicCloudFile(LocalMusic music, String remotePath) {
        // The remotePath argument becomes the folder path, while the remote path field comes from
        // the song's KGFile. Without a KGFile, source type stays 0, the remote path stays null (so
        // isUnavailable returns true) and no cloud info is built.
        super(music);
        this.origin = 1;
        setCloudFile(true);
        setFilePath(music.getLocalPath());
        File file = new File(music.getLocalPath());
        // A missing file gives size 0 rather than an error.
        setFileSize(file.exists() ? file.length() : 0);
        setHashValue(music.getHashValue());
        setDisplayName(music.getDisplayName());
        // Computes a hash from the local path through FileUtils2. The result is stored as the MD5
        // and the file hash, and below also as the album name.
        String fileHash = FileUtils2.getFileHash(music.getLocalPath());
        setFileMd5(fileHash);
        setFileHash(fileHash);
        setArtistName(music.getArtistName());
        setAddedTime(music.getAddedTime());
        setCreateTime(music.getAddedTime());
        setBitrate(music.getBitrate());
        setDuration(music.getDuration());
        setSource(AppConfig.SOURCE_MUSIC_CLOUD);
        // The cloud id is copied only when the song's cloud flag is 1; the KGFile branch below
        // overwrites it with the KGFile's own cloud id.
        if (music.getCloudFlag() == 1) {
            setCloudId(music.getCloudId());
        }
        // A null or empty argument falls back to a fixed default folder path.
        if (TextUtils.isEmpty(remotePath))
            setFolderPath("/\u97f3\u4e50\u4e91\u76d8");
        else
            setFolderPath(remotePath);

        KGFile kgFile = music.getKGFile();
        if (kgFile != null) {
            setSourceType(kgFile.getSourceType());
            setRemotePath(kgFile.getRemotePath());
            // The album name field receives the file hash computed above.
            setAlbumName(fileHash);
            setCloudId(kgFile.getCloudId());
            setUploadTime(kgFile.getUploadTime());
            setCloudStatus(kgFile.getCloudStatus());
            setCloudSource(kgFile.getCloudSource());
            setMixId(kgFile.getMixId());
            // This call must stay last. It reads back the mix id, remote path, size, source type
            // and hash set above, so moving it earlier would build the cloud info from defaults.
            // The mix key is made from the song name, the singer name and the file hash.
            setCloudInfo(MusicCloudManager.getInstance().buildMusicCloudInfo(this.getMixId(), this.getAudioId(),
                    this.getRemotePath(), this.getFileSize(), this.getSourceType(), this.getFileHash(),
                    MusicCloudHelper.getMixKey(getSongName(), getSingerName(), fileHash)));
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        // Non-positive values are ignored and the old value stays: after setCreateTime(1000) then
        // setCreateTime(0), getCreateTime() still returns 1000. A LocalMusic with added time 0
        // therefore leaves createTime at 0.
        if (createTime > 0)
            this.createTime = createTime;
    }

    public long getListenCount() {
        // Same value as the inherited play count.
        return getPlayCount();
    }

    public MusicCloudFile(LocalMusic music) {
        // Passing null selects the default folder path in the main constructor.
        this(music, null);
    }

    public static LocalMusic toLocalMusic(MusicCloudFile music) {
        // Builds a new LocalMusic whose KGFile carries the paths, source type, added time, hash,
        // display name and mix id. The cloud id goes over only when it is not -1, and then the
        // cloud flag is set to 1, which the LocalMusic constructor reads back.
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
        // Never returns null: a null tag reads as the empty string.
        return tag == null ? "" : tag;
    }

    public void setTag(String tag) {
        // report the call site when an empty tag is set
        if (TextUtils.isEmpty(tag)) {
            // The Throwable is created only to capture the current stack for the report and is
            // never thrown. The tag is stored afterwards regardless, so empty and null values
            // still take effect.
            Throwable throwable = new Throwable();
            String info = StackTraceUtils.getStackTrace(throwable);
            ExceptionReporter.getInstance().report(11210930, 500, (tag == null ? "null," : "空,") + info);
        }
        this.tag = tag;
    }

    public String getCloudHash() {
        return cloudHash;
    }

    public void setCloudHash(String cloudHash) {
        this.cloudHash = cloudHash;
    }

    public int getOriginCode() {
        return originCode;
    }

    public void setOriginCode(int originCode) {
        this.originCode = originCode;
    }

    /** The search text of the query that loaded this file. */
    public String getQueryKeyword() {
        return queryKeyword;
    }

    public void setQueryKeyword(String queryKeyword) {
        this.queryKeyword = queryKeyword;
    }

    /** The album's name; getAlbumName holds the local file hash (see MusicCloudDao). */
    public String getAlbumNameValue() {
        return albumNameValue;
    }

    public void setAlbumNameValue(String albumNameValue) {
        this.albumNameValue = albumNameValue;
    }

    public String getAlbumIdText() {
        return albumIdText;
    }

    public void setAlbumIdText(String albumIdText) {
        this.albumIdText = albumIdText;
    }

    /** The tag of a file whose row has no stored name: its file name plus its hash as extension. */
    public String getDefaultTag() {
        // Example: file name "song" and hash "ab12" give "song.ab12". A null hash yields
        // "song.null" through string concatenation.
        return getFileName() + "." + getFileHash();
    }

    public String getSingerPinyinName() {
        return singerPinyinName;
    }

    public void setSingerPinyinName(String singerPinyinName) {
        this.singerPinyinName = singerPinyinName;
    }

    public String getSingerPinyinNameSimple() {
        return singerPinyinNameSimple;
    }

    public void setSingerPinyinNameSimple(String singerPinyinNameSimple) {
        this.singerPinyinNameSimple = singerPinyinNameSimple;
    }

    public String getSingerDigitName() {
        return singerDigitName;
    }

    public void setSingerDigitName(String singerDigitName) {
        this.singerDigitName = singerDigitName;
    }

    public String getSingerDigitNameSimple() {
        return singerDigitNameSimple;
    }

    public void setSingerDigitNameSimple(String singerDigitNameSimple) {
        this.singerDigitNameSimple = singerDigitNameSimple;
    }

    public String getSongPinyinName() {
        return songPinyinName;
    }

    public void setSongPinyinName(String songPinyinName) {
        this.songPinyinName = songPinyinName;
    }

    public String getSongPinyinNameSimple() {
        return songPinyinNameSimple;
    }

    public void setSongPinyinNameSimple(String songPinyinNameSimple) {
        this.songPinyinNameSimple = songPinyinNameSimple;
    }

    public String getSongDigitName() {
        return songDigitName;
    }

    public void setSongDigitName(String songDigitName) {
        this.songDigitName = songDigitName;
    }

    public String getSongDigitNameSimple() {
        return songDigitNameSimple;
    }

    public void setSongDigitNameSimple(String songDigitNameSimple) {
        this.songDigitNameSimple = songDigitNameSimple;
    }

    /** The kind of file on the cloud (music, video or other, as the server's type sizes count). */
    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** The file's name on the cloud: the last part of its remote path (of its local path when it has none). */
    public String getCloudFileName() {
        // Prefers the remote path and uses the local path only when the remote one is null or
        // empty; returns null when both are missing.
        String path = android.text.TextUtils.isEmpty(remotePath) ? filePath : remotePath;
        if (path == null) {
            return null;
        }
        // Keeps what follows the last slash: "/music/a.mp3" gives "a.mp3". A path without a slash
        // is returned whole, and a trailing slash gives an empty string.
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** The size of the file on the cloud, in bytes. */
    public long getCloudFileSize() {
        // Reads the same field as getFileSize.
        return fileSize;
    }

    /** A file with no hash on the cloud: it can be neither played nor selected. */
    public boolean isUnavailable() {
        return remotePath == null || remotePath.length() == 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
