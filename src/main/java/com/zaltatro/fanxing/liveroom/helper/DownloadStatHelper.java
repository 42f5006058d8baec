package com.zaltatro.fanxing.liveroom.helper;

import android.text.TextUtils;

import com.zaltatro.fanxing.ums.UmsAgent;

/**
 * Counts the steps of a guided app download (the user starts it, ...) as statistics events.
 */
public class DownloadStatHelper {

    /** Sends the event eventId; an empty id sends nothing. */
    public static void report(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            UmsAgent.onEvent(eventId);
        }
    }
}
