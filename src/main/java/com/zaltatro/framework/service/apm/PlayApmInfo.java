package com.zaltatro.framework.service.apm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The timing of one play for its report: when it started, was prepared, sought, paused, resumed
 * and ended (all elapsedRealtime), where it stood, and how it ended (state_2, the end code).
 */
public class PlayApmInfo {
    private final KGMusicWrapper musicWrapper;
    private String cdnStatics;
    private long startTime;
    private long endTime;
    private long preparedTime;
    private long seekStartTime;
    private long seekEndTime;
    private long resumeTime;
    private long stopTime;
    private long position;
    private String state2 = "";
    private boolean stopped;
    private boolean paused;

    public PlayApmInfo(KGMusicWrapper musicWrapper) {
        this.musicWrapper = musicWrapper;
    }

    public KGMusicWrapper getMusicWrapper() {
        return musicWrapper;
    }

    public String getCdnStatics() {
        return cdnStatics;
    }

    public void setCdnStatics(String cdnStatics) {
        this.cdnStatics = cdnStatics;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPreparedTime(long preparedTime) {
        if (stopped) {
            return;
        }
        this.preparedTime = preparedTime;
    }

    public void setSeekStartTime(long seekStartTime) {
        this.seekStartTime = seekStartTime;
    }

    public void setSeekEndTime(long seekEndTime) {
        this.seekEndTime = seekEndTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
        paused = false;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getState2() {
        return state2;
    }

    public void setState2(String state2) {
        this.state2 = state2;
    }

    public void pause() {
        paused = true;
    }

    /** Timing ends here: a later prepare no longer counts. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            if (stopTime == 0) {
                stopTime = SystemClock.elapsedRealtime();
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Time from the start to the prepared player, without the time a seek during prepare took. */
    public long getDelay() {
        if (preparedTime <= 0 || preparedTime < startTime) {
            return 0;
        }
        long seek = seekEndTime > seekStartTime && seekStartTime > 0 ? seekEndTime - seekStartTime : 0;
        return Math.max(0, preparedTime - startTime - seek);
    }

    /** Prepared, and ended without an error code. */
    public boolean isSuccess() {
        return preparedTime > 0 && (TextUtils.isEmpty(state2) || "0".equals(state2));
    }

    public boolean isMusicPackage() {
        return UserPrefs.isMusicPackageUser();
    }

    public boolean isListenPart() {
        return musicWrapper != null && musicWrapper.isListenPart();
    }

    public int getPlayType() {
        return musicWrapper == null ? 0 : musicWrapper.getPlayType();
    }
}
