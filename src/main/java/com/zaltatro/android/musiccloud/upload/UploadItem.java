/*
 * Flattens a song into the fields that createTask and other callers read: type 1 wraps a
 * LocalMusic, type 2 a KGMusic, and any other type leaves every field at its default. The
 * constructor fills the fields once; only selected and fileHash change later, and toUploadPath
 * encodes exactly these two into backup info that MusicCloudDataManager.toUploadItem reads back.
 * The original object stays in data for createTask.
 */
package com.zaltatro.android.musiccloud.upload;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.utils.FileUtils2;

public class UploadItem {
    public int type;

    private long musicId;
    private String fileHash;
    private String songName;
    private long duration;
    private int bitRate;
    private int quality;
    private String albumName;
    private long beginTime;
    private long albumId;
    private boolean selected;
    private long fileSize;
    private Object data;
    private String localPath;
    private String extension;
    private String sourcePath;
    private String filePath;

    public UploadItem(int type, Object data) {
        // Set before init so a local song without a local file, or an unknown type, reports
        // quality -1.
        this.quality = -1;
        this.type = type;
        this.data = data;
        init();
    }

    public String toUploadPath() {
        MusicCloudUploadFile.AutoBackUpInfo autoBackUpInfo = new MusicCloudUploadFile.AutoBackUpInfo();
        autoBackUpInfo.playListId = fileHash;
        autoBackUpInfo.autoBackUp = selected;
        return MusicCloudUploadFile.encodeAutoBackUpInfo(autoBackUpInfo);
    }

    private void init() {
        if (type == 1) {
            initFromLocal((LocalMusic) data);
        } else if (type == 2) {
            initFromCloud((KGMusic) data);
        }
    }

    /**
     * Cloud songs always get standard quality and extension mp3 and use the file hash as both file
     * path and source path; a MusicCloudFile reports its size through its own getter.
     */
    private void initFromCloud(KGMusic music) {
        songName = music.getSongName();
        duration = music.getDuration();
        bitRate = music.getBitRate();
        albumName = music.getAlbumName();
        quality = QualityLevel.QUALITY_STANDARD.getValue();
        musicId = music.getTaskId();
        beginTime = music.getBeginTime();
        filePath = music.getFileHash();
        sourcePath = music.getFileHash();
        if (music instanceof MusicCloudFile) {
            fileSize = ((MusicCloudFile) music).getFileSize();
        } else {
            fileSize = music.getFileSize();
        }
        albumId = music.getAlbumId();
        extension = "mp3";
    }

    /**
     * The extension comes from the local path only when one exists, else it stays null. For
     * sourceType 1 the file path comes from the local file and begin time and album id stay 0;
     * other source types use the file hash and copy both values. The source path comes from the
     * local file whenever one is present.
     */
    private void initFromLocal(LocalMusic music) {
        localPath = music.getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            extension = FileUtils2.getExtension(localPath);
        }
        songName = music.getSongName();
        duration = music.getDuration();
        bitRate = music.getBitRate();
        albumName = music.getAlbumName();
        if (music.getLocalFile() != null) {
            quality = music.getLocalFile().getQuality();
        }
        if (music.getSourceType() != 1) {
            beginTime = music.getBeginTime();
            albumId = music.getAlbumId();
        }
        if (music.getSourceType() == 1) {
            if (music.getLocalFile() != null) {
                filePath = music.getLocalFile().getFilePath();
            }
        } else {
            filePath = music.getFileHash();
        }
        if (music.getLocalFile() != null) {
            sourcePath = music.getLocalFile().getFilePath();
        }
        musicId = LocalMusicHelper.getMusicId(music);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getType() {
        return type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getSongName() {
        return songName;
    }

    public long getDuration() {
        return duration;
    }

    public int getBitRate() {
        return bitRate;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getQuality() {
        return quality;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getAlbumId() {
        return albumId;
    }

    public Object getData() {
        return data;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getMusicId() {
        return musicId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getExtension() {
        return extension;
    }
}
