package com.zaltatro.framework.download;

/**
 * A row of the older databases' kugou_download table: a file being or having been downloaded,
 * known by its key ("hash-extension" for songs), with the song hash it belongs to and the quality
 * it was fetched in (ext1).
 */
public class DownloadFile {
    private long id;
    private String filePath;
    private String fileName;
    private long fileSize;
    private long haveRead;
    private String mimeType;
    private int state;
    private String key;
    private String songHashValue;
    private int classId;
    private int countOff;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;

    public void setId(long id) {
        this.id = id;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** The whole size of the file. */
    public long getTotalSize() {
        return fileSize;
    }

    public void setHaveRead(long haveRead) {
        this.haveRead = haveRead;
    }

    /** Whether every byte of the file has been read. */
    public boolean isCompleted() {
        return fileSize > 0 && haveRead >= fileSize;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setSongHashValue(String songHashValue) {
        this.songHashValue = songHashValue;
    }

    public String getMusicHash() {
        return songHashValue;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getClassId() {
        return classId;
    }

    public void setCountOff(int countOff) {
        this.countOff = countOff;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    /** The quality the file was fetched in, as the number's text. */
    public String getQualityText() {
        return ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    public void setExt5(String ext5) {
        this.ext5 = ext5;
    }
}
