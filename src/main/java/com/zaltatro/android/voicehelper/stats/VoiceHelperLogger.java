package com.zaltatro.android.voicehelper.stats;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

/**
 * Logs the steps of one voice session with the time since it started, so that slow steps show in
 * the debug log.
 */
public class VoiceHelperLogger {

    private static final String TAG = "voice-trace";
    private static volatile VoiceHelperLogger instance;

    private long traceStart;

    public static VoiceHelperLogger getInstance() {
        if (instance == null) {
            synchronized (VoiceHelperLogger.class) {
                if (instance == null) {
                    instance = new VoiceHelperLogger();
                }
            }
        }
        return instance;
    }

    /** Starts timing a new session. */
    public void startTrace() {
        traceStart = SystemClock.elapsedRealtime();
        log("startTrace");
    }

    /** A step of the session with the milliseconds since startTrace. */
    public void trace(String step) {
        log(step + ", +" + (SystemClock.elapsedRealtime() - traceStart) + "ms");
    }

    public void log(String msg) {
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, msg);
        }
    }
}
