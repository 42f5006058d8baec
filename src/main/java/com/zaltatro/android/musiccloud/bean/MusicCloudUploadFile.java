/*
 * Upload task for one song, extending MusicCloudFile with the state an upload needs: MD5, times,
 * bytes sent, URL, state, priority, error codes, retries, chunking, pause flag, token and
 * progress. Extra JSON set on it is parsed into an AutoBackUpInfo holding an auto-backup flag and
 * a playlist id. encodeAutoBackUpInfo turns such info back into JSON with the same two keys. The
 * upload fields are plain getters and setters with no checks.
 */
package com.zaltatro.android.musiccloud.bean;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;

import java.io.File;

import org.json.JSONObject;

public class MusicCloudUploadFile extends MusicCloudFile {
    private String md5;
    private long startTime;
    private long uploadedSize;
    private long endTime;
    private String uploadUrl;
    private int uploadState;
    private File uploadFile;
    private int priority;
    private String serverFileName;

    private int errorCode;
    private int retryTimes;
    private int chunkSize;
    private boolean paused;
    private AutoBackUpInfo autoBackUpInfo;
    private String extraJson;
    private String uploadPath;
    private String uploadToken;
    private long uploadTotalSize;
    private int progress;
    private int chunkIndex;
    private int subErrorCode;
    private String localPath;

    public MusicCloudUploadFile() {
        super();
    }

    /**
     * The file MD5 is the song's MD5, and serverFileName is kept in its own field.
     */
    public MusicCloudUploadFile(KGMusic song, int opFlag, String serverFileName) {
        // Also copies display name, hash, file name, artist, added time, backup cover and size
        // from the song. The file name doubles as the remote path, and opFlag is stored as the
        // source type.
        super();
        setDisplayName(song.getDisplayName());
        setHashValue(song.getHashValue());
        setFileMd5(song.getFileMd5());
        setFileName(song.getFileName());
        setRemotePath(song.getFileName());
        setArtistName(song.getArtistName());
        this.setSourceType(opFlag);
        setAddedTime(song.getAddedTime());
        this.setFileSize(song.getSize());
        setBackupCoverUrl(song.getBackupCoverUrl());
        setServerFileName(serverFileName);
    }

    public AutoBackUpInfo getAutoBackUpInfo() {
        return autoBackUpInfo;
    }

    public void setExtraJson(String json) {
        // Parses only non-empty JSON. A null or empty string replaces the stored text but leaves
        // any earlier autoBackUpInfo unchanged, so getAutoBackUpJson can still return it.
        extraJson = json;
        if (!TextUtils.isEmpty(json)) {
            autoBackUpInfo = parseExtraJson();
        }
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long time) {
        endTime = time;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = "http://" + uploadUrl;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(File uploadFile) {
        this.uploadFile = uploadFile;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The bytes uploaded so far, for the upload list's progress. */
    public long getUploadedLength() {
        return uploadedSize;
    }

    /** Why the upload failed (see UploadListAdapter for the codes). */
    public int getUploadErrorCode() {
        return errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setChunkSize(int size) {
        chunkSize = size;
    }
    public int getChunkSize() {
        return chunkSize;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private AutoBackUpInfo parseExtraJson() {
        // The info object is made before parsing, so malformed JSON returns it with defaults
        // (autoBackUp false, playListId null) rather than null. The exception is only printed.
        AutoBackUpInfo info = null;
        try {
            info = new AutoBackUpInfo();
            JSONObject object = new JSONObject(extraJson);
            // Only the value 1 counts as true, and a missing key reads as 0. For example,
            // {"key_is_auto_back_up":1,"key_play_list_id":"7"} gives true and "7", while a missing
            // playlist key gives "".
            info.autoBackUp = object.optInt(AutoBackUpInfo.AUTO_BACK_UP_KEY, 0) == 1;
            info.playListId = object.optString(AutoBackUpInfo.PLAY_LIST_ID_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Holds the two parsed values. The key constants are shared by parseExtraJson and
     * encodeAutoBackUpInfo, so both sides read and write the same names.
     */
    public static class AutoBackUpInfo {
        public static String AUTO_BACK_UP_KEY = "key_is_auto_back_up";
        public static String PLAY_LIST_ID_KEY = "key_play_list_id";

        public boolean autoBackUp;
        public String playListId;
    }

    /**
     * Returns "" for null info or a failed put. Otherwise it writes the playlist id and the flag
     * as 1 or 0, the form parseExtraJson reads back.
     */
    public static String encodeAutoBackUpInfo(AutoBackUpInfo info) {
        String json = "";
        if (info != null) {
            try {
                JSONObject object = new JSONObject();
                object.put(AutoBackUpInfo.PLAY_LIST_ID_KEY, info.playListId);
                object.put(AutoBackUpInfo.AUTO_BACK_UP_KEY, info.autoBackUp ? 1 : 0);
                json = object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public String getAutoBackUpJson() {
        // Re-encodes the parsed info rather than returning the stored extra JSON text, so any
        // other keys in that text are dropped. Returns "" when nothing was parsed.
        return autoBackUpInfo != null ? encodeAutoBackUpInfo(autoBackUpInfo) : "";
    }

    /** The auto-backup settings that go with the file to the cloud (see UploadItem.toUploadPath). */
    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    /** The token the server handed out for this upload; "" once the upload is reset. */
    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public long getUploadTotalSize() {
        return uploadTotalSize;
    }

    public void setUploadTotalSize(long uploadTotalSize) {
        this.uploadTotalSize = uploadTotalSize;
    }

    /** The percentage uploaded, -1 before the upload starts. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** The index of the last chunk sent, -1 before the first. */
    public int getChunkIndex() {
        return chunkIndex;
    }

    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public void setSubErrorCode(int subErrorCode) {
        this.subErrorCode = subErrorCode;
    }

    /** The path of the local song the upload was made from. */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
