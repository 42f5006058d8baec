package com.zaltatro.fanxing.apm;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Which live-service performance (APM) records this client samples. The system config's
 * "fx_apm_sample" is a JSON object from record type to the percent of clients that report it;
 * loading keeps those percents, applying rolls once per type to pick the sampled types.
 */
public final class ApmSampleManager {

    private static final ApmSampleManager INSTANCE = new ApmSampleManager();

    private final Map<String, Double> percents = new HashMap<>();
    private final Set<String> sampled = new HashSet<>();
    private final Random random = new Random();
    private String loaded;

    private ApmSampleManager() {
    }

    public static ApmSampleManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the percents of the given config; an empty or unreadable one clears them. */
    public synchronized void loadSampleConfig(String config) {
        percents.clear();
        loaded = config;
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String type = keys.next();
                percents.put(type, json.optDouble(type, 0));
            }
        } catch (Exception e) {
            percents.clear();
        }
    }

    /** Picks the sampled types from the given config's percents, loading it first if it is new. */
    public synchronized void applySampleConfig(String config) {
        if (!TextUtils.equals(config, loaded)) {
            loadSampleConfig(config);
        }
        sampled.clear();
        for (Map.Entry<String, Double> e : percents.entrySet()) {
            if (random.nextDouble() * 100 < e.getValue()) {
                sampled.add(e.getKey());
            }
        }
    }
}
