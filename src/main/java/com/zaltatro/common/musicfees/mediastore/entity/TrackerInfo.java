package com.zaltatro.common.musicfees.mediastore.entity;

import android.text.TextUtils;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The play tracker that a song brings from the place that queued it: a personal or special radio
 * (its token and the time it was issued), or a voice command (its auth, module and open time). The
 * player reports the song's play against it. Type 1 is a cloud song's tracker, 2 a radio's, 3 a
 * channel's. A token is valid for a day from its timestamp (seconds).
 */
public class TrackerInfo {
    private static final long VALID_MS = 24L * 60 * 60 * 1000;

    private int type;
    private int trackerType;
    private int sourceType;
    private int moduleId;
    private String token;
    private String radioToken;
    private String auth;
    private String openTime;
    private long timestamp;
    private boolean channelMusic;
    private boolean needUpdate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTrackerType() {
        return trackerType;
    }

    public void setTrackerType(int trackerType) {
        this.trackerType = trackerType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRadioToken() {
        return radioToken;
    }

    public void setRadioToken(String radioToken) {
        this.radioToken = radioToken;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isChannelMusic() {
        return channelMusic;
    }

    public void setChannelMusic(boolean channelMusic) {
        this.channelMusic = channelMusic;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    /** The module that issued the tracker (a voice command's module id); 0 for a radio's token. */
    public int getId() {
        return moduleId;
    }

    /** What the play is reported with: the token, else the radio token, else the auth. */
    public String getValue() {
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        return !TextUtils.isEmpty(radioToken) ? radioToken : auth;
    }

    /** Whether the tracker carries a token or an auth to report with. */
    public boolean hasCredential() {
        return !TextUtils.isEmpty(token) || !TextUtils.isEmpty(radioToken) || !TextUtils.isEmpty(auth);
    }

    /** A timed token older than a day; an untimed tracker never expires. */
    public boolean isExpired() {
        return timestamp > 0 && System.currentTimeMillis() - timestamp * 1000 > VALID_MS;
    }

    /** Whether the song came with a tracker at all. */
    public static boolean hasTracker(KGMusicWrapper wrapper) {
        return wrapper != null && wrapper.getTrackerInfo() != null;
    }

    /**
     * Whether the song is played against a tracker that still holds: one with a token or an auth
     * that has not expired. Only such a song is played on the tracker's terms.
     */
    public static boolean isTrackerMusic(KGMusicWrapper wrapper) {
        TrackerInfo info = wrapper == null ? null : wrapper.getTrackerInfo();
        return info != null && info.hasCredential() && !info.isExpired();
    }

    /** Whether the song's cached play is to be reported against its tracker. */
    public static boolean needsTracking(KGMusicWrapper wrapper) {
        return isTrackerMusic(wrapper);
    }
}
