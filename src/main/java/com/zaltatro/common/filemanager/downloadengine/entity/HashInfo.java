/*
 * Describes one file to fetch by hash: hash type, hash, size, name and url, plus duration, bitrate
 * and a download-time counter. The hash always passes through setHash, including from the
 * constructor, so a non-empty hash is stored lower-cased. As a result, equals comparisons on
 * getHash see one letter case whichever way the value was supplied.
 */
package com.zaltatro.common.filemanager.downloadengine.entity;

import android.text.TextUtils;

public class HashInfo
{
    private int hashType;

    private String hash;

    private long fileSize;

    private String fileName;

    private String url;

    private int durationSeconds;

    private int bitrate;

    private int downUsedSeconds;

    public HashInfo(int hashType, String hash, long fileSize, String fileName, String url,
                    int durationSeconds, int bitrate) {
        this.hashType = hashType;
        // Uses setHash rather than a direct assignment so constructor input is lower-cased the
        // same way as later updates.
        setHash(hash);
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.url = url;
        this.durationSeconds = durationSeconds;
        this.bitrate = bitrate;
        // Every new instance starts this counter at zero.
        this.downUsedSeconds = 0;
    }

    public HashInfo(int hashType, String hash, long fileSize, String fileName, String url) {
        // The shorter form passes 0 for both duration and bitrate.
        this(hashType, hash, fileSize, fileName, url, 0, 0);
    }

    public int getHashType() {
        return this.hashType;
    }

    public void setHashType(int hashType) {
        this.hashType = hashType;
    }

    public String getHash() {
        return this.hash;
    }

    public void setHash(String hash) {
        // TextUtils.isEmpty is true for null and for "", so those values are stored unchanged
        // instead of calling toLowerCase on null; for example, "AB12" is stored as "ab12".
        if (!TextUtils.isEmpty(hash)) {
            this.hash = hash.toLowerCase();
        } else {
            this.hash = hash;
        }
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public int getDurationSeconds() {
        return this.durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return this.url;
    }

    public int getDownUsedSeconds() {
        return this.downUsedSeconds;
    }
}
