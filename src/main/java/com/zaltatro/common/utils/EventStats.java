package com.zaltatro.common.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.HashMap;
import java.util.Map;

/** Counts a numbered event in the app's event statistics (UmsAgent), with one named value when given. */
public final class EventStats {
    private EventStats() {
    }

    public static void onEvent(String eventId) {
        UmsAgent.onEvent(eventId);
    }

    public static void onEvent(String eventId, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), eventId, null, params);
    }
}
