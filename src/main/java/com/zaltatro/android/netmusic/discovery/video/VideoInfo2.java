/*
 * Holds one video's metadata as a mutable bean: local path, size, duration, trim window,
 * dimensions, cover, sound-effect settings and upload fields. fromJson and toJson turn a subset of
 * the fields into a JSON string and back, using the same keys, so whatever toJson writes fromJson
 * reads back. type, size, hash, md5Hash, extra, checked, uploadToken, uploadServer and sourceUrl
 * are outside that subset and are lost on a round trip. Both converters log a JSONException and
 * return null instead of throwing.
 */
package com.zaltatro.android.netmusic.discovery.video;

import com.zaltatro.common.utils.DebugLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo2 implements Serializable, Cloneable {
    /**
     * Set only by the second constructor and read by getType; it has no setter and is not part of
     * the JSON form.
     */
    private int type;
    private String title;
    private String displayName;
    private String fileName;
    /**
     * Filled only by the second constructor; the JSON "md5" key goes to the separate md5 field,
     * not here.
     */
    private String md5Hash;
    private String md5;
    private String extra;
    /**
     * Set only through the constructor and exposed by getHash; it is not written to JSON.
     */
    private String hash;
    /**
     * Given to the constructor and shown by toString, but not in the JSON form, so an object
     * rebuilt by fromJson reports 0.
     */
    private long size;
    /**
     * VideoListAdapter treats this as milliseconds and divides by 1000 to show seconds.
     */
    private long duration;
    private String path; //本地路径
    private String destPath;
    private boolean checked; //是否选中
    private String uploadToken;
    private String uploadServer;
    private String uploadUrl;
    private String uploadId;
    private String authority;
    private String uploadDomain;
    private long length; // 长度
    private long startPosition;//视频开始位置
    private long endPosition;//视频结束位置
    private String sourceUrl;
    private int width;
    private int height;
    private String cover;
    private boolean soundEffects;
    private String soundEffectsPath;

    public VideoInfo2() {
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Sets the identity and media fields in one step; all upload, position, dimension, cover and
     * sound-effect fields stay at their defaults (null, 0 or false).
     */
    public VideoInfo2(int type, String title, String md5Hash,
                      String extra, String displayName, String hash, String path, long size, long duration) {
        this.type = type;
        this.title = title;
        this.md5Hash = md5Hash;
        this.extra = extra;
        this.displayName = displayName;
        this.hash = hash;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getUploadServer() {
        return uploadServer;
    }

    public void setUploadServer(String uploadServer) {
        this.uploadServer = uploadServer;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }


    public String getUploadUrl() {
        return uploadUrl;
    }


    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }


    public String getUploadId() {
        return uploadId;
    }


    public void setAuthority(String authority) {
        this.authority = authority;
    }


    public String getAuthority() {
        return authority;
    }


    public void setUploadDomain(String uploadDomain) {
        this.uploadDomain = uploadDomain;
    }


    public String getUploadDomain() {
        return uploadDomain;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public String getFileName() {
        return fileName;
    }


    public String getMd5() {
        return md5;
    }


    public void setMd5(String md5) {
        this.md5 = md5;
    }


    public void setLength(long length) {
        this.length = length;
    }


    public long getLength() {
        return length;
    }


    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }


    public String getDestPath() {
        return destPath;
    }

    /**
     * Reads with opt* getters, so a missing key never fails: strings come back empty, numbers as 0
     * and sound_effects as false. The keys mix styles (displayname, upload_domain, uploadId) and
     * must stay identical to those in toJson, or values silently read as defaults.
     */
    public static VideoInfo2 fromJson(String json) {
        VideoInfo2 videoInfo = new VideoInfo2();
        try {
            JSONObject jsonObject = new JSONObject(json);
            videoInfo.setTitle(jsonObject.optString("title"));
            videoInfo.setDisplayName(jsonObject.optString("displayname"));
            videoInfo.setFileName(jsonObject.optString("filename"));
            videoInfo.setDuration(jsonObject.optLong("duration"));
            videoInfo.setPath(jsonObject.optString("path"));
            videoInfo.setMd5(jsonObject.optString("md5"));
            videoInfo.setAuthority(jsonObject.optString("authority"));
            videoInfo.setUploadDomain(jsonObject.optString("upload_domain"));
            videoInfo.setUploadId(jsonObject.optString("uploadId"));
            videoInfo.setUploadUrl(jsonObject.optString("uploadUrl"));
            videoInfo.setDestPath(jsonObject.optString("destpath"));
            videoInfo.setWidth(jsonObject.optInt("width"));
            videoInfo.setHeight(jsonObject.optInt("height"));
            videoInfo.setStartPosition(jsonObject.optLong("startposition"));
            videoInfo.setEndPosition(jsonObject.optLong("endposition"));
            videoInfo.setLength(jsonObject.optLong("length"));
            videoInfo.setCover(jsonObject.optString("cover"));
            videoInfo.setSoundEffects(jsonObject.optBoolean("sound_effects"));
            videoInfo.setSoundEffectsPath( jsonObject.optString("sound_effects_path"));
            return videoInfo;
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because every read uses an opt*
            // getter, so null means the text was not a JSON object.
            DebugLog.logError(e);
        }
        return null;
    }

    public String getSoundEffectsPath() {
        return soundEffectsPath;
    }

    /**
     * Returns this, like setSoundEffects, so the two can be chained.
     */
    public VideoInfo2 setSoundEffectsPath(String soundEffectsPath) {
        this.soundEffectsPath = soundEffectsPath;
        return this;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public boolean isSoundEffects() {
        return soundEffects;
    }

    public VideoInfo2 setSoundEffects(boolean soundEffects) {
        this.soundEffects = soundEffects;
        return this;
    }

    @Override
    public String toString() {
        // Covers only displayName and size, so it cannot rebuild an item or tell two items with
        // equal values apart.
        return  "displayName = " + displayName + " size = " + size;
    }

    /**
     * Writes the keys fromJson reads. JSONObject.put with a null value removes the key, so null
     * string fields are left out and come back from fromJson as empty strings rather than null.
     */
    public static String toJson(VideoInfo2 videoInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", videoInfo.getTitle());
            jsonObject.put("displayname", videoInfo.getDisplayName());
            jsonObject.put("filename", videoInfo.getFileName());
            jsonObject.put("duration", videoInfo.getDuration());
            jsonObject.put("path", videoInfo.getPath());
            jsonObject.put("md5", videoInfo.getMd5());
            jsonObject.put("authority", videoInfo.getAuthority());
            jsonObject.put("upload_domain", videoInfo.getUploadDomain());
            jsonObject.put("uploadId", videoInfo.getUploadId());
            jsonObject.put("uploadUrl", videoInfo.getUploadUrl());
            jsonObject.put("length",videoInfo.getLength());
            jsonObject.put("destpath", videoInfo.getDestPath());
            jsonObject.put("startposition", videoInfo.getStartPosition());
            jsonObject.put("endposition", videoInfo.getEndPosition());
            jsonObject.put("width", videoInfo.getWidth());
            jsonObject.put("height", videoInfo.getHeight());
            jsonObject.put("cover", videoInfo.getCover());
            jsonObject.put("sound_effects", videoInfo.isSoundEffects());
            jsonObject.put("sound_effects_path", videoInfo.getSoundEffectsPath());
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.logError(e);
        }
        return null;
    }
}
