package com.zaltatro.common.musicfees2.fee.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a fee query: the song, album or program to ask the fee server about and how it is to
 * be used (behavior: play or download). The reply's message for the item is kept with it.
 */
public class FeeResult {
    private String hash;
    private String name;
    private String type;
    private String feeType;
    private String behavior;
    private String queryType;
    private int mode;
    private int source;
    private int flag;
    private int freeListen;
    private int privilege;
    private int payType;
    private long albumId;
    private long albumAudioId;
    private long mixId;
    private long audioId;
    private long chapterId;
    private long preferredId;
    private long fileSize;
    private String fileKey;
    private String feeKey;
    private String token;
    private String payPackage;
    private String extraSource;
    private boolean trial;
    private String message;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getBehavior() {
        return behavior;
    }

    public int getMode() {
        return mode;
    }

    public int getSource() {
        return source;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFreeListen(int freeListen) {
        this.freeListen = freeListen;
    }

    public int getPrivilege() {
        return privilege;
    }

    public int getPayType() {
        return payType;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumAudioId(long albumAudioId) {
        this.albumAudioId = albumAudioId;
    }

    /** The id as the song lists deliver it, a decimal string; anything else leaves none (0). */
    public void setAlbumAudioId(String albumAudioId) {
        try {
            this.albumAudioId = Long.parseLong(albumAudioId);
        } catch (NumberFormatException e) {
            this.albumAudioId = 0;
        }
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public void setPreferredId(long preferredId) {
        this.preferredId = preferredId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setFeeKey(String feeKey) {
        this.feeKey = feeKey;
    }

    /** The key that the asking code gave the item, to tell its answer apart. */
    public String getFeeKey() {
        return feeKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPayPackage(String payPackage) {
        this.payPackage = payPackage;
    }

    public void setExtraSource(String extraSource) {
        this.extraSource = extraSource;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public String getMessage() {
        return message;
    }

    /** Whether the item is a program (an audio book chapter) rather than a song. */
    public boolean isProgram() {
        return chapterId > 0;
    }

    /** The item as the fee query sends it. */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("hash", hash == null ? "" : hash);
            json.put("album_id", albumId);
            json.put("album_audio_id", albumAudioId);
            json.put("audio_id", audioId);
            json.put("mixsongid", mixId);
            json.put("name", name == null ? "" : name);
            json.put("type", type == null ? "" : type);
            json.put("fee_type", feeType == null ? "" : feeType);
            json.put("behavior", behavior == null ? "" : behavior);
            json.put("mode", mode);
            json.put("source", source);
            json.put("chapter_id", chapterId);
        } catch (JSONException e) {
            // put only throws for non-finite numbers, which none of these fields holds
        }
        return json.toString();
    }

    /** The module (part of the app) that asks about the item; sent with it in the fee query. */
    private String module;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    /** The item's place among the items of its query (0: the first). */
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    /** The item that the query is about (e.g. the song it was built from); not sent. */
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
