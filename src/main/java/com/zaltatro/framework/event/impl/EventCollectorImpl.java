package com.zaltatro.framework.event.impl;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.event.EventCollector;

/**
 * Keeps the network-play health of the current song: how often it stalled since it was prepared,
 * and how many health checks found the speed too low.
 */
public class EventCollectorImpl implements EventCollector {
    private final Context context;
    private long songId;
    private String recordData;
    private int bufferPauses;
    private int unhealthyReports;
    private int healthReports;

    public EventCollectorImpl(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void onBufferPause() {
        bufferPauses++;
    }

    @Override
    public synchronized void onPrepared(long songId) {
        this.songId = songId;
        bufferPauses = 0;
        unhealthyReports = 0;
        healthReports = 0;
    }

    @Override
    public synchronized void record(String data) {
        recordData = data;
    }

    @Override
    public synchronized void reportHealth(boolean unhealthy) {
        healthReports++;
        if (unhealthy) {
            unhealthyReports++;
        }
        if (DebugLog.isDebug) {
            DebugLog.i("EventCollector", "song " + songId + " (" + recordData + "): stalls " + bufferPauses
                    + ", unhealthy " + unhealthyReports + "/" + healthReports);
        }
    }
}
