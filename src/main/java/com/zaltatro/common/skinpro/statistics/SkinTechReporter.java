package com.zaltatro.common.skinpro.statistics;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Technical record of one skin change, keyed by the skin's path: {@link #begin(String)} opens it,
 * the put calls add fields, and {@link #finish(String)} closes it and writes it to the log.
 */
public class SkinTechReporter {

    private static final String TAG = "SkinTech";
    private static final SkinTechReporter INSTANCE = new SkinTechReporter();

    private final Map<String, Map<String, String>> records = new HashMap<>();

    public static SkinTechReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void begin(String key) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("begin", String.valueOf(System.currentTimeMillis()));
        records.put(key, record);
    }

    private Map<String, String> record(String key) {
        Map<String, String> record = records.get(key);
        if (record == null) {
            record = new LinkedHashMap<>();
            records.put(key, record);
        }
        return record;
    }

    public synchronized void put(String key, String field, String value) {
        record(key).put(field, value);
    }

    /** Records a failure: {@code state} says at which step, {@code code} why. */
    public synchronized void putError(String key, String state, String code) {
        Map<String, String> record = record(key);
        record.put("state", state);
        record.put("error", code);
    }

    /** Records when step {@code step} was reached. */
    public synchronized void putTime(String key, int step, long timeMillis) {
        record(key).put("time_" + step, String.valueOf(timeMillis));
    }

    /** Closes the record of {@code key} and writes it out; nothing happens without one. */
    public synchronized void finish(String key) {
        Map<String, String> record = records.remove(key);
        if (record != null) {
            record.put("finish", String.valueOf(System.currentTimeMillis()));
            Log.i(TAG, key + " " + record);
        }
    }

    public void addField(String key, String field, String value) {
        put(key, field, value);
    }

    public void addExtra(String key, String state, String code) {
        putError(key, state, code);
    }

    public void send(String key) {
        finish(key);
    }
}
