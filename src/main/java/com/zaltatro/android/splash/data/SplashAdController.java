package com.zaltatro.android.splash.data;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * The performance record of one splash download or show. Its code is 0 while nothing failed; a
 * failure sets a 1xx code (101 the player failed, 102 to 106 a download of the video, picture, voice
 * or other file failed, 107 the ad never loaded). {@link #STATE_SHOW} marks a show that went as it
 * should. An error parsed from the failing request gives the report's te and position; without one
 * they are "E4" and "01".
 */
public class SplashAdController {

    /** The state of a show record until something goes wrong. */
    public static final int STATE_SHOW = 108;

    private int state;
    private int errorCode;
    private boolean foreStart;
    private ApmRecord apmRecord;
    private long startTime = SystemClock.elapsedRealtime();
    private long endTime;

    public SplashAdController() {
    }

    public SplashAdController(int state) {
        this.state = state;
    }

    /** A record of a splash fetched while the app came back to the front (true) or at its start. */
    public SplashAdController(boolean foreStart) {
        this.foreStart = foreStart;
    }

    /** A new try of the download begins: what the last try left is dropped. */
    public void startAttempt() {
        startTime = SystemClock.elapsedRealtime();
        endTime = 0;
        errorCode = 0;
        apmRecord = null;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private int code() {
        return errorCode != 0 ? errorCode : state;
    }

    public String getErrorCode() {
        return String.valueOf(code());
    }

    /** The error parsed from the failed request; the failure's record is then complete. */
    public void setApmRecord(ApmRecord apmRecord) {
        this.apmRecord = apmRecord;
    }

    public boolean isCompleted() {
        return apmRecord != null;
    }

    public boolean isFailed() {
        return code() != 0 && code() != STATE_SHOW;
    }

    public boolean hasError() {
        return isFailed();
    }

    public boolean isForeStart() {
        return foreStart;
    }

    public String getTe() {
        return apmRecord != null && apmRecord.getTe() != null ? apmRecord.getTe() : "E4";
    }

    public String getPosition() {
        return apmRecord != null && apmRecord.getPosition() != null ? apmRecord.getPosition() : "01";
    }

    public String getFs() {
        return getErrorCode();
    }

    public String getFsCode() {
        return getErrorCode();
    }

    /** The failure in short, for the request's error record. */
    public String getDetails() {
        return "code=" + code() + ",ms=" + ((endTime > 0 ? endTime : SystemClock.elapsedRealtime()) - startTime);
    }

    public void end() {
        endTime = SystemClock.elapsedRealtime();
    }

    /** Reports the show: failed or not, with the failure's te, position and code, and its time. */
    public void report() {
        ApmReporter2 reporter = ApmReporter2.getInstance();
        if (isFailed()) {
            reporter.putString(ApmDataEnum.APM_SHOW_SPLASH, "te", getTe());
            reporter.putString(ApmDataEnum.APM_SHOW_SPLASH, "position", getPosition());
            reporter.putString(ApmDataEnum.APM_SHOW_SPLASH, "fs", getFs());
        }
        reporter.putFlag(ApmDataEnum.APM_SHOW_SPLASH, !isFailed());
        reporter.recordDuration(ApmDataEnum.APM_SHOW_SPLASH, (endTime > 0 ? endTime : SystemClock.elapsedRealtime()) - startTime);
        reporter.startRecord(ApmDataEnum.APM_SHOW_SPLASH);
    }
}
