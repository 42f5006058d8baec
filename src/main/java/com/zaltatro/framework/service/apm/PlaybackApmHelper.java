package com.zaltatro.framework.service.apm;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The player's performance measurements: how long a song buffered before it played (from the
 * play request or the buffering start), how often it buffered, stalls and errors. Each one goes
 * out through ApmManager under its ApmDataEnum.
 */
public class PlaybackApmHelper {
    /** When the current song was asked to play (elapsedRealtime). */
    public static long startPlayTime;
    /** When the player last started buffering (elapsedRealtime). */
    public static long lastBufferTime;

    private static final PlaybackApmHelper INSTANCE = new PlaybackApmHelper();

    private final ApmManager apm = ApmManager.getInstance();
    private volatile boolean playing;
    private int bufferCount;
    private int lastErrorCode;

    public static PlaybackApmHelper getInstance() {
        return INSTANCE;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void onBufferStart() {
        lastBufferTime = SystemClock.elapsedRealtime();
        synchronized (this) {
            bufferCount++;
        }
    }

    public void onBufferEnd(boolean playing) {
        this.playing = playing;
    }

    public void onSeekComplete(boolean playing) {
        this.playing = playing;
        lastBufferTime = SystemClock.elapsedRealtime();
    }

    public void onKuqunPrepared(boolean success, int errorCode) {
        report(null, ApmDataEnum.APM_KUQUN_BUFFERING, success, success ? "" : String.valueOf(errorCode));
    }

    /** The time from the play request (or the last buffering start) until now, with the result. */
    public void report(KGMusicWrapper wrapper, ApmDataEnum e, boolean success, String code) {
        long start = Math.max(startPlayTime, lastBufferTime);
        if (start <= 0) {
            return;
        }
        if (!apm.isStarted(e)) {
            apm.startTime(e, start);
        }
        fill(e, wrapper, code);
        apm.setSuccess(e, success);
        apm.end(e);
    }

    public void reportWithInfo(KGMusicWrapper wrapper, ApmDataEnum e, boolean success, String code, int what, int extra) {
        apm.addParam(e, "what", String.valueOf(what));
        apm.addParam(e, "extra", String.valueOf(extra));
        report(wrapper, e, success, code);
    }

    /** How many times the song buffered, for the kind of play (kuqun, preloaded) it was. */
    public void reportCount(KGMusicWrapper wrapper, boolean kuqun, boolean preloaded, ApmDataEnum e, boolean success, String code) {
        int count;
        synchronized (this) {
            count = bufferCount;
            bufferCount = 0;
        }
        fill(e, wrapper, code);
        apm.addParam(e, "kuqun", kuqun ? "1" : "0");
        apm.addParam(e, "preload", preloaded ? "1" : "0");
        apm.setSuccess(e, success);
        apm.recordCount(e, count);
    }

    public void recordError(int errorCode, int what, int extra) {
        lastErrorCode = errorCode;
        apm.addParam(ApmDataEnum.APM_SONG_BUFFERING, "error", errorCode + "," + what + "," + extra);
    }

    public void reportKuqunError(boolean success, int errorCode) {
        report(null, ApmDataEnum.APM_KUQUN_BUFFERING, success, String.valueOf(errorCode));
    }

    /** Ends the measurements still open for the song that stops. */
    public void flush() {
        apm.cancelRecord(ApmDataEnum.APM_SONG_BUFFERING);
        apm.cancelRecord(ApmDataEnum.APM_KUQUN_BUFFERING);
        synchronized (this) {
            bufferCount = 0;
        }
    }

    private void fill(ApmDataEnum e, KGMusicWrapper wrapper, String code) {
        if (wrapper != null && wrapper.getHashValue() != null) {
            apm.addParam(e, "hash", wrapper.getHashValue());
        }
        if (code != null && !code.isEmpty()) {
            apm.addParam(e, "code", code);
        }
        if (lastErrorCode != 0) {
            apm.addParam(e, "lastError", String.valueOf(lastErrorCode));
        }
    }
}
