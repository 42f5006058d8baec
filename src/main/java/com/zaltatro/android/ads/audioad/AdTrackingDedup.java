package com.zaltatro.android.ads.audioad;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Remembers which tracking events of an audio-ad request were sent, so that each is sent at most
 * once per request. The last few requests are kept.
 */
public class AdTrackingDedup {
    private static final int MAX_REQUESTS = 20;
    private static final AdTrackingDedup INSTANCE = new AdTrackingDedup();

    private final Map<String, Set<String>> sent = new LinkedHashMap<String, Set<String>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Set<String>> eldest) {
            return size() > MAX_REQUESTS;
        }
    };

    public static AdTrackingDedup getInstance() {
        return INSTANCE;
    }

    /** Whether the event of the request was not sent yet. */
    public synchronized boolean isFirstSend(String requestId, String event) {
        Set<String> events = sent.get(requestId);
        return events == null || !events.contains(event);
    }

    public boolean shouldSend(String requestId, String event) {
        return isFirstSend(requestId, event);
    }

    public synchronized void markSent(String requestId, String event) {
        Set<String> events = sent.get(requestId);
        if (events == null) {
            events = new HashSet<>();
            sent.put(requestId, events);
        }
        events.add(event);
    }
}
