package com.zaltatro.common.apm.core;

import android.os.Bundle;
import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.datacollect.apm.ApmData;
import com.zaltatro.datacollect.base.core.FlowZoneUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes APM measurements. A measurement, named by its type code ("40448") or its ApmDataEnum, is
 * started at one time, gathers params and a success flag, and is sent when it ends, with the time
 * between start and end as its datetime. A time of -2 stands for "now" (SystemClock.elapsedRealtime);
 * start and end of one measurement must use the same clock.
 */
public class ApmManager {
    /** Record type of APM data on the data collect queue. */
    public static final String TYPE_APM = "2";
    /** A time argument that stands for the current time. */
    public static final long NOW = -2L;

    /** The one measuring instance; ApmReporter's names reach the same measurements. */
    private static final ApmManager INSTANCE = new ApmReporter();

    /** One measurement under way. */
    static class Session {
        long startTime = -1;
        boolean success = true;
        long value;
        final Map<String, String> params = new LinkedHashMap<>();
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Boolean> processFlags = new HashMap<>();

    public static ApmManager getInstance() {
        return INSTANCE;
    }

    public static ApmManager newInstance() {
        return new ApmManager();
    }

    private static String key(ApmDataEnum e) {
        return e == null ? null : e.getKey();
    }

    private static long now(long time) {
        return time == NOW ? SystemClock.elapsedRealtime() : time;
    }

    private synchronized Session session(String key) {
        Session s = sessions.get(key);
        if (s == null) {
            s = new Session();
            sessions.put(key, s);
        }
        return s;
    }

    // ---- start

    /** Starts (or restarts) the measurement at the given time. */
    public synchronized void startTime(String key, long time) {
        Session s = new Session();
        s.startTime = now(time);
        sessions.put(key, s);
    }

    public void startTime(ApmDataEnum e, long time) {
        startTime(key(e), time);
    }

    public void start(String key) {
        startTime(key, NOW);
    }

    public void start(ApmDataEnum e) {
        start(key(e));
    }

    public void startRecord(String key) {
        start(key);
    }

    public void startRecord(ApmDataEnum e) {
        start(key(e));
    }

    /** Starts the timing of the key and hands the key back, to name the run by. */
    public String begin(String key) {
        start(key);
        return key;
    }

    public void startTrace(String key) {
        start(key);
    }

    public void startEvent(String key) {
        start(key);
    }

    public void startRate(String key) {
        start(key);
    }

    public void startRate(String key, long time) {
        startTime(key, time);
    }

    public void startRate(ApmDataEnum e, long time) {
        startTime(key(e), time);
    }

    public void recordTimePoint(String key, long time) {
        startTime(key, time);
    }

    public void recordTimePoint(ApmDataEnum e, long time) {
        startTime(key(e), time);
    }

    /** Sets the start time of the measurement, keeping what it gathered. */
    public void setStartTime(String key, long time) {
        session(key).startTime = now(time);
    }

    public void setStartTime(ApmDataEnum e, long time) {
        setStartTime(key(e), time);
    }

    public synchronized long getStartTime(String key) {
        Session s = sessions.get(key);
        return s == null ? -1 : s.startTime;
    }

    public long getStartTime(ApmDataEnum e) {
        return getStartTime(key(e));
    }

    public synchronized boolean isStarted(String key) {
        Session s = sessions.get(key);
        return s != null && s.startTime >= 0;
    }

    public boolean isStarted(ApmDataEnum e) {
        return isStarted(key(e));
    }

    public boolean isRecording(ApmDataEnum e) {
        return isStarted(key(e));
    }

    // ---- params

    public void addParam(String key, String name, String value) {
        if (name != null && value != null) {
            Session s = session(key);
            synchronized (this) {
                s.params.put(name, value);
            }
        }
    }

    public void addParam(ApmDataEnum e, String name, String value) {
        addParam(key(e), name, value);
    }

    public void put(String key, String name, String value) {
        addParam(key, name, value);
    }

    public void putParam(String key, String name, String value) {
        addParam(key, name, value);
    }

    public void putString(String key, String name, String value) {
        addParam(key, name, value);
    }

    public void putString(ApmDataEnum e, String name, String value) {
        addParam(key(e), name, value);
    }

    public void record(String key, String name, String value) {
        addParam(key, name, value);
    }

    public void reportEvent(String key, String name, String value) {
        addParam(key, name, value);
    }

    public void report(String key, String name, String value) {
        addParam(key, name, value);
    }

    public void putBundle(ApmDataEnum e, Bundle bundle) {
        if (bundle != null) {
            for (String name : bundle.keySet()) {
                Object v = bundle.get(name);
                addParam(key(e), name, v == null ? null : String.valueOf(v));
            }
        }
    }

    /** Puts the current time (elapsedRealtime) under the name, e.g. a stage of the action. */
    public void markTime(String key, String name) {
        addParam(key, name, String.valueOf(SystemClock.elapsedRealtime()));
    }

    public void mark(String key, String name) {
        markTime(key, name);
    }

    public void setSuccess(String key, boolean success) {
        session(key).success = success;
    }

    public void setSuccess(ApmDataEnum e, boolean success) {
        setSuccess(key(e), success);
    }

    public void putFlag(String key, boolean success) {
        setSuccess(key, success);
    }

    public void putFlag(ApmDataEnum e, boolean success) {
        setSuccess(key(e), success);
    }

    public synchronized void setFlag(int pid, boolean state) {
        processFlags.put(pid, state);
    }

    /** Sets the measured value itself; the measurement then sends that instead of a duration. */
    public void recordValue(ApmDataEnum e, long value) {
        Session s = session(key(e));
        s.value = value;
        s.startTime = -1;
        end(key(e));
    }

    public void recordCount(ApmDataEnum e, long count) {
        recordValue(e, count);
    }

    public void recordMax(ApmDataEnum e, long value) {
        Session s = session(key(e));
        synchronized (this) {
            s.value = Math.max(s.value, value);
        }
    }

    public void recordMin(ApmDataEnum e, long value) {
        Session s = session(key(e));
        synchronized (this) {
            s.value = s.value == 0 ? value : Math.min(s.value, value);
        }
    }

    public void recordWithUser(ApmDataEnum e, long value) {
        recordValue(e, value);
    }

    public synchronized long getValue(ApmDataEnum e) {
        Session s = sessions.get(key(e));
        return s == null ? 0 : s.value;
    }

    public synchronized Map<String, String> getDetails(ApmDataEnum e) {
        Session s = sessions.get(key(e));
        return s == null ? new HashMap<String, String>() : new HashMap<>(s.params);
    }

    // ---- end

    /**
     * Ends the measurement at the given time and sends it: the duration since its start (or its
     * value when it was not timed), its success state and params. Returns what was sent, or null
     * when nothing was under way.
     */
    public ApmData endTime(String key, long time) {
        Session s;
        synchronized (this) {
            s = sessions.remove(key);
        }
        if (s == null) {
            return null;
        }
        ApmData data = new ApmData(key);
        data.setState(s.success ? 1 : 0);
        if (process != 0) {
            data.put("process", String.valueOf(process));
        }
        data.setDatetime(s.startTime >= 0 ? now(time) - s.startTime : s.value);
        for (Map.Entry<String, String> p : s.params.entrySet()) {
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
        send(data);
        return data;
    }

    /** Hands the data to the data collect queue and uploads it. */
    public static void send(ApmData data) {
        FlowZoneUtils queue = FlowZoneUtils.getInstance();
        queue.addData(TYPE_APM, "", data.toMap());
        queue.upload();
    }

    public ApmData endTime(ApmDataEnum e, long time) {
        return endTime(key(e), time);
    }

    public void end(String key) {
        endTime(key, NOW);
    }

    public void end(ApmDataEnum e) {
        end(key(e));
    }

    public void reportEvent(String key) {
        end(key);
    }

    public void reportKey(String key) {
        end(key);
    }

    public void endEvent(String key) {
        end(key);
    }

    public void endRecord(String key) {
        end(key);
    }

    public void endRecord(ApmDataEnum e) {
        end(key(e));
    }

    public void stopRecord(ApmDataEnum e) {
        end(key(e));
    }

    public void finish(String key) {
        end(key);
    }

    public void commit(String key) {
        end(key);
    }

    public void send(String key) {
        end(key);
    }

    public void endRate(String key, long time) {
        endTime(key, time);
    }

    public void endRate(ApmDataEnum e, long time) {
        endTime(key(e), time);
    }

    public void recordDuration(String key, long time) {
        endTime(key, time);
    }

    public void recordDuration(ApmDataEnum e, long time) {
        endTime(key(e), time);
    }

    /** Sends the measurement as started at startTime (ms, wall clock) and ended now. */
    public void sendWithStartTime(String key, long startTime) {
        setStartTime(key, startTime);
        endTime(key, System.currentTimeMillis());
    }

    /** Drops the measurement without sending it. */
    public synchronized void cancelRecord(ApmDataEnum e) {
        sessions.remove(key(e));
    }

    public synchronized void cancel(String key) {
        sessions.remove(key);
    }

    public void remove(String key) {
        cancel(key);
    }

    private volatile int process;

    /** Tells which process measures (1 the main one); it is sent with every measurement. */
    public void init(int process) {
        this.process = process;
    }
}
