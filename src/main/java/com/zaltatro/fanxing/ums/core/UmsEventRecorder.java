package com.zaltatro.fanxing.ums.core;

import android.content.Context;

import java.util.Collections;

/** Records the live-service screens' resume and value events, sent like any other event. */
public class UmsEventRecorder {

    public static void recordResume(Context context) {
        UmsEventSender.send(context, "fx_resume", null, null, null);
    }

    public static void recordValueEvent(Context context, String eventId, long value) {
        UmsEventSender.send(context, eventId, null, Collections.singletonMap("value", String.valueOf(value)), null);
    }
}
