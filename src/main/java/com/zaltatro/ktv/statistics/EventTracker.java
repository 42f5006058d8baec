package com.zaltatro.ktv.statistics;

import android.content.Context;

import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.UmsInitHelper;

/**
 * Reports the karaoke and social pages' statistics events through UmsAgent. Each call names the
 * event; up to four values follow, sent as the event's value and its p1..p3 parameters. The
 * several entry names are the ones the callers use; they all report the same way.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void init(Context context) {
        UmsInitHelper.ensureInitialized(context);
    }

    public static void onEvent(Context context, String eventId, Object... values) {
        report(context, eventId, values);
    }

    public static void onEventValue(Context context, String eventId, Object... values) {
        report(context, eventId, values);
    }

    public static void onEventWithValue(Context context, String eventId, Object... values) {
        report(context, eventId, values);
    }

    public static void trackEvent(Context context, String eventId, Object... values) {
        report(context, eventId, values);
    }

    public static void trackEventValue(Context context, String eventId, Object... values) {
        report(context, eventId, values);
    }

    public static void trackEventWithValue(Context context, String eventId, Object... values) {
        report(context, eventId, values);
    }

    public static void track(Context context, String eventId, Object... values) {
        report(context, eventId, values);
    }

    public static void trackClick(Context context, String eventId, Object... values) {
        report(context, eventId, values);
    }

    public static void trackHotEvent(Context context, String eventId, Object... values) {
        report(context, eventId, values);
    }

    private static void report(Context context, String eventId, Object[] values) {
        if (values == null || values.length == 0) {
            UmsAgent.onEventWithId(context, eventId);
            return;
        }
        String[] fields = {"", "", "", ""};
        for (int i = 0; i < values.length && i < fields.length; i++) {
            fields[i] = values[i] == null ? "" : String.valueOf(values[i]);
        }
        UmsAgent.onEventWithThreeParams(context, eventId, fields[0], fields[1], fields[2], fields[3]);
    }
}
