package com.zaltatro.framework.service.stat;

import android.os.SystemClock;

import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.ServiceLog;

/**
 * The record of one play request: where the song came from, how long it took to prepare and the
 * error that ended it, if any. flush() writes the record out when the next request begins;
 * cancel() drops it.
 */
public class PlayStatistics {
    private static final String TAG = "PlayStatistics";
    /** "1" when the song was to be played from a download that was not there. */
    public static volatile String downloadMissFlag = "0";

    private static final PlayStatistics INSTANCE = new PlayStatistics();

    private long sourceType;
    private long startTime;
    private long preparedTime;
    private int errorCode;
    private int errorWhat;
    private int errorExtra;
    private KGMusicWrapper couponWrapper;

    public static PlayStatistics getInstance() {
        return INSTANCE;
    }

    /** 1: from the network, 3: from a local file. */
    public synchronized void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

    public synchronized void onStart() {
        startTime = SystemClock.elapsedRealtime();
        preparedTime = 0;
        errorCode = errorWhat = errorExtra = 0;
    }

    public synchronized void onPrepared() {
        if (startTime > 0 && preparedTime == 0) {
            preparedTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void onError(int code, int what, int extra) {
        errorCode = code;
        errorWhat = what;
        errorExtra = extra;
    }

    public void reportError(int code, int what, int extra) {
        onError(code, what, extra);
        flush();
    }

    /** The song that a coupon was used for, while its play is being recorded. */
    public synchronized KGMusicWrapper getCouponWrapper() {
        return couponWrapper;
    }

    public synchronized void setCouponWrapper(KGMusicWrapper wrapper) {
        couponWrapper = wrapper;
    }

    public synchronized void cancel() {
        startTime = preparedTime = 0;
        errorCode = errorWhat = errorExtra = 0;
        couponWrapper = null;
        downloadMissFlag = "0";
    }

    /** Writes out the record of the request, if one is open, and closes it. */
    public void flush() {
        String line;
        synchronized (this) {
            if (startTime == 0) {
                return;
            }
            long prepare = preparedTime > 0 ? preparedTime - startTime : -1;
            line = "source=" + sourceType + " prepareMs=" + prepare + " error=" + errorCode
                    + "," + errorWhat + "," + errorExtra + " downloadMiss=" + downloadMissFlag;
        }
        ServiceLog.write(TAG, line);
        cancel();
    }
}
