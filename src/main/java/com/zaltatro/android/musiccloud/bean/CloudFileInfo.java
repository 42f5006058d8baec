/*
 * Plain public-field record for one file: name, hash, path, size, times, upload flag, track id and
 * URL.
 */
package com.zaltatro.android.musiccloud.bean;

public class CloudFileInfo {
    public String fileName;
    public String hash;
    public long modifiedTime;
    public String path;
    public long fileSize;
    public long duration;
    public boolean uploaded;
    public long trackId;
    public String url;
}
