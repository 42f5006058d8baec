/*
 * Plain data holder for a cloud list's status reply. It carries a timestamp, counts, rank and
 * type, plus the version and song-count fields of a list change, each set and read through simple
 * accessors.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import java.util.List;

public class StatusInfo {
    private long timestamp;      // 时间戳

    private int score;           // 评分
    private int count;           // 当前列表总数量
    private int total;           // 云音乐总数
    private int rank;

    private List<Integer> codes = null;

    /**
     * Stored as a short: setType takes a short, so callers holding an int need a cast, while
     * getType widens it back to int.
     */
    private short type;

    // The answer to a change of a cloud list: 144 on success, the list's version before and
    // after the change, and its song count after it.
    private int status;
    /**
     * These stay 0 when the reply never sets them, which a reader cannot tell apart from a real 0.
     */
    private int previousVersion;
    private int dataVersion;
    private int songCount;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPreviousVersion() {
        return previousVersion;
    }

    public void setPreviousVersion(int previousVersion) {
        this.previousVersion = previousVersion;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }
}
