package com.zaltatro.framework.statistics.apm;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.datacollect.apm.ApmData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The load measurement of one page, for its APM item: started when the page starts loading, it
 * keeps how long the load took (to stop, or finish), when the first data came, the state and
 * outcome the page gives it, and sends it all as one APM record (report, upload, or finish with an
 * outcome), after which it no longer runs. The several names are the ones the pages call.
 */
public class ApmTracker {
    private final ApmDataEnum item;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private boolean running;
    private long startTime = -1;
    private long duration = -1;
    private boolean succeeded;

    public ApmTracker(ApmDataEnum item) {
        this.item = item;
    }

    public synchronized void start() {
        params.clear();
        startTime = SystemClock.elapsedRealtime();
        duration = -1;
        succeeded = false;
        running = true;
    }

    public void begin() {
        start();
    }

    /** Starts again unless it runs. */
    public synchronized void resume() {
        if (!running) {
            start();
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    /** The time from the start to the first data shown. */
    public synchronized void markFirstStart() {
        if (startTime >= 0) {
            params.put("first", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        }
    }

    public void onDataLoaded() {
        markFirstStart();
    }

    /** Ends the timing; the duration is kept for the record. */
    public synchronized void stop() {
        if (startTime >= 0) {
            duration = SystemClock.elapsedRealtime() - startTime;
        }
    }

    public void finish() {
        stop();
    }

    public void flush() {
        stop();
    }

    /** Ends the timing and sends the record with the outcome. */
    public void finish(boolean success) {
        synchronized (this) {
            if (duration < 0) {
                stop();
            }
        }
        setSucceed(success);
        report();
    }

    /** Sends this value as the record's duration, in place of the time measured. */
    public synchronized void setDuration(long duration) {
        this.duration = duration;
    }

    public synchronized void setSucceed(boolean success) {
        succeeded = success;
    }

    public synchronized void setResult(int state) {
        params.put("state_2", String.valueOf(state));
    }

    public void setStartState(int state) {
        setResult(state);
    }

    public void setLoadState(int state) {
        setResult(state);
    }

    public synchronized void setErrorCode(int code) {
        params.put("fs", String.valueOf(code));
    }

    public synchronized void setFlag(int flag) {
        params.put("flag", String.valueOf(flag));
    }

    public synchronized void setSource(int source) {
        params.put("sty", String.valueOf(source));
    }

    public synchronized void setType(int type) {
        params.put("type", String.valueOf(type));
    }

    public synchronized void setHasData(boolean hasData) {
        params.put("has_data", hasData ? "1" : "0");
    }

    public synchronized void setNetResult(boolean netOk, boolean hasData) {
        params.put("net", netOk ? "1" : "0");
        setHasData(hasData);
    }

    public synchronized void recordStep(int step) {
        params.put("step", String.valueOf(step));
    }

    /** The failure: the step it came at (position), its key (fs) and what it was (te). */
    public synchronized void recordError(int step, int key, String extra) {
        params.put("position", String.valueOf(step));
        params.put("fs", String.valueOf(key));
        params.put("te", extra == null ? "" : extra);
    }

    /** Sends the record once, if it runs, and stops. */
    public void report() {
        ApmData data;
        synchronized (this) {
            if (!running || item == null) {
                return;
            }
            running = false;
            if (duration < 0) {
                stop();
            }
            data = new ApmData(item.getKey());
            data.setState(succeeded ? 1 : 0);
            data.setDatetime(Math.max(duration, 0));
            for (Map.Entry<String, String> p : params.entrySet()) {
                switch (p.getKey()) {
                    case "te":
                        data.setTe(p.getValue());
                        break;
                    case "fs":
                        data.setFs(p.getValue());
                        break;
                    case "position":
                        data.setPosition(p.getValue());
                        break;
                    default:
                        data.put(p.getKey(), p.getValue());
                }
            }
        }
        ApmManager.send(data);
    }

    public void upload() {
        report();
    }

    // The names the page-speed measurement of a list page calls.

    public boolean isEnabled() {
        return isRunning();
    }

    public boolean isStarted() {
        return isRunning();
    }

    public void setSuccess(boolean success) {
        setSucceed(success);
    }

    /** Where in the page the load ended (the position of the record). */
    public synchronized void setPosition(int position) {
        params.put("position", String.valueOf(position));
    }

    /** Marks the record as coming from a load the user asked to retry. */
    public synchronized void setRetrying(boolean retrying) {
        params.put("retry", retrying ? "1" : "0");
    }

    /** Drops what was kept so far; the measurement keeps running. */
    public synchronized void reset() {
        params.clear();
        succeeded = false;
        duration = -1;
    }

    /** Counts the duration from now on. */
    public synchronized void restartTiming() {
        startTime = SystemClock.elapsedRealtime();
        duration = -1;
    }

    /** A request of the page starts: its time is measured until endRequest. */
    public synchronized void startRequest() {
        requestStart = SystemClock.elapsedRealtime();
    }

    /** The request ends: the time it took is kept for the record. */
    public synchronized void endRequest() {
        if (requestStart >= 0) {
            params.put("request", String.valueOf(SystemClock.elapsedRealtime() - requestStart));
            requestStart = -1;
        }
    }

    public void setRetryType(int type) {
        setType(type);
    }

    public void setLoadType(int type) {
        setType(type);
    }

    /** The request failed with an exception. */
    public synchronized void markException() {
        params.put("exception", "1");
    }

    public void setRequestResult(boolean netOk, boolean hasData) {
        setNetResult(netOk, hasData);
    }

    private long requestStart = -1;
}
