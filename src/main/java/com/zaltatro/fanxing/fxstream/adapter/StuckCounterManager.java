/*
 * Reference-counts named rate trackers held by FlowZoneUtils. recordStat increments a per-key
 * count and starts the key's tracker with interval and window of 2000 and mode 0 when it is
 * missing or stopped; clearStat decrements and, once the count reaches zero, stops and removes the
 * tracker. getRates, getRate and getScore read from that same tracker. The counting methods are
 * synchronized on this instance, so counts kept by different instances are independent.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.common.network.flow.FlowZoneUtils;

import java.util.HashMap;
import java.util.Map;

public class StuckCounterManager implements StreamDataSource.StatsProvider, StreamDataSource.StatsHolder {

    private Map<String, Integer> counts;

    public StuckCounterManager() {
        this.counts = new HashMap<>();
    }

    /**
     * Returns a new instance with its own empty counts rather than this one.
     */
    @Override
    public StreamDataSource.StatsProvider getStats() {
        return new StuckCounterManager();
    }

    @Override
    public float[] getRates(String key) {
        return FlowZoneUtils.get(key).values();
    }

    @Override
    public synchronized void recordStat(String key) {
        Integer count = counts.get(key);
        Integer newCount;
        if (count == null) {
            newCount = 1;
        } else {
            newCount = count + 1;
        }
        counts.put(key, newCount);

        // A tracker that is already running keeps its current settings; they are applied only when
        // it is started here.
        if (FlowZoneUtils.exists(key) == false || FlowZoneUtils.get(key).isRunning() == false) {
            FlowZoneUtils.get(key).setInterval(2000)
                    .setWindow(2000)
                    .setMode(0).start();
        }
    }

    @Override
    public synchronized void clearStat(String key) {
        // An unknown key is treated as a count of 1, so it drops to 0 and its tracker, if any, is
        // stopped and removed; the stored count never goes below 1.
        Integer count = counts.get(key);
        if (count == null) {
            count = 1;
        }
        Integer newCount = count - 1;

        if (newCount == 0) {
            counts.remove(key);
        } else {
            counts.put(key, newCount);
        }

        if (FlowZoneUtils.exists(key)) {
            if (newCount == 0) {
                FlowZoneUtils.get(key).stop();
                FlowZoneUtils.remove(key);
            }
        }
    }

    @Override
    public float getRate(String key, long windowSize, long currentTs) {
        return FlowZoneUtils.get(key).rate(windowSize, currentTs);
    }

    @Override
    public float getScore(String key, long windowSize, long currentTs) {
        return FlowZoneUtils.get(key).ratio(windowSize, currentTs);
    }
}
