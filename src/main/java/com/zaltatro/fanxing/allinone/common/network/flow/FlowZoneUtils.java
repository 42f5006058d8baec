package com.zaltatro.fanxing.allinone.common.network.flow;

import com.zaltatro.fanxing.allinone.base.common.utils.PingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Round-trip probes of stream hosts, one tracker per host. A running tracker pings its host once
 * every interval (mode 0: the system ping, through PingUtils) and keeps the samples of the last
 * window: values() gives their round-trip times, rate() the average time of the samples taken
 * between two instants, ratio() the share of those probes that got no answer.
 */
public class FlowZoneUtils {
    private static final Map<String, Tracker> TRACKERS = new HashMap<>();
    private static ScheduledExecutorService executor;

    public static boolean exists(String key) {
        synchronized (TRACKERS) {
            return TRACKERS.containsKey(key);
        }
    }

    /**
     * The key's tracker, made (not yet started) when there is none.
     */
    public static Tracker get(String key) {
        synchronized (TRACKERS) {
            Tracker tracker = TRACKERS.get(key);
            if (tracker == null) {
                tracker = new Tracker(key);
                TRACKERS.put(key, tracker);
            }
            return tracker;
        }
    }

    public static void remove(String key) {
        Tracker tracker;
        synchronized (TRACKERS) {
            tracker = TRACKERS.remove(key);
        }
        if (tracker != null) {
            tracker.stop();
        }
    }

    private static synchronized ScheduledExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "FlowZoneProbe");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    public static class Tracker implements Runnable {
        private final String host;
        private long intervalMs = 2000;
        private long windowMs = 2000;
        private int mode;
        private ScheduledFuture<?> future;
        /** Each sample is {time in ms, round trip in ms or -1 when lost}. */
        private final List<long[]> samples = new ArrayList<>();

        Tracker(String host) {
            this.host = host;
        }

        public Tracker setInterval(long intervalMs) {
            this.intervalMs = intervalMs;
            return this;
        }

        public Tracker setWindow(long windowMs) {
            this.windowMs = windowMs;
            return this;
        }

        public Tracker setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public synchronized boolean isRunning() {
            return future != null && !future.isCancelled();
        }

        public synchronized Tracker start() {
            if (!isRunning()) {
                future = executor().scheduleWithFixedDelay(this, 0, Math.max(1, intervalMs), TimeUnit.MILLISECONDS);
            }
            return this;
        }

        public synchronized void stop() {
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }

        @Override
        public void run() {
            long rtt = probe();
            long now = System.currentTimeMillis();
            synchronized (this) {
                samples.add(new long[]{now, rtt});
                // Keep what rate and ratio may still ask for: the window, and at least the last sample.
                long keepFrom = now - Math.max(windowMs, intervalMs) * 30;
                Iterator<long[]> it = samples.iterator();
                while (it.hasNext() && samples.size() > 1) {
                    if (it.next()[0] < keepFrom) {
                        it.remove();
                    } else {
                        break;
                    }
                }
            }
        }

        private long probe() {
            if (mode != 0 || host == null) {
                return -1;
            }
            int timeoutSeconds = (int) Math.max(1, windowMs / 1000);
            PingUtils.PingResult result = PingUtils.ping(host, 1, timeoutSeconds);
            if (result == null || result.received <= 0) {
                return -1;
            }
            return Math.round(result.avgRtt);
        }

        /**
         * Round-trip times in ms of the answered probes of the last window, oldest first.
         */
        public synchronized float[] values() {
            long from = System.currentTimeMillis() - windowMs;
            List<Float> list = new ArrayList<>();
            for (long[] sample : samples) {
                if (sample[0] >= from && sample[1] >= 0) {
                    list.add((float) sample[1]);
                }
            }
            float[] out = new float[list.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = list.get(i);
            }
            return out;
        }

        /**
         * Average round trip in ms of the answered probes taken from start to end, -1 when none.
         */
        public synchronized float rate(long start, long end) {
            long sum = 0;
            int count = 0;
            for (long[] sample : samples) {
                if (sample[0] >= start && sample[0] <= end && sample[1] >= 0) {
                    sum += sample[1];
                    count++;
                }
            }
            return count == 0 ? -1 : (float) sum / count;
        }

        /**
         * Share (0 to 1) of the probes taken from start to end that got no answer, 0 when none.
         */
        public synchronized float ratio(long start, long end) {
            int lost = 0;
            int count = 0;
            for (long[] sample : samples) {
                if (sample[0] >= start && sample[0] <= end) {
                    count++;
                    if (sample[1] < 0) {
                        lost++;
                    }
                }
            }
            return count == 0 ? 0 : (float) lost / count;
        }
    }
}
