package com.zaltatro.common.statistics.bean;

/**
 * What a play or download statistics report says about one file: its category and source, how it
 * was played, its status, a time value in ms, and the file's name, hash, size and bitrate.
 */
public class StatisticsData {
    private String category = "";
    private int playMode;
    private int status;
    private int sourceType;
    private long timeValue;
    private String sourceName = "";
    private int bitrate;
    private String fileName = "";
    private String hash = "";
    private long size;

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public int getPlayMode() { return playMode; }
    public void setPlayMode(int playMode) { this.playMode = playMode; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public long getTimeValue() { return timeValue; }
    public void setTimeValue(long timeValue) { this.timeValue = timeValue; }
    public String getSourceName() { return sourceName; }
    public void setSourceName(String sourceName) { this.sourceName = sourceName; }
    public int getBitrate() { return bitrate; }
    public void setBitrate(int bitrate) { this.bitrate = bitrate; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
}
