package com.zaltatro.fanxing.allinone.base.dns.domain2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.dns.cache2.CalWeightResult;
import com.zaltatro.fanxing.allinone.base.dns.weight.RttSample;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The network profiler's worker thread. It keeps, per domain key ("host#port") and data type
 * (1 first packet ms, 2 failure rate, 3 timeout rate), the latest values reported or measured,
 * weighs them against a profile, and keeps their means in the current network's profile folder so
 * that they outlast a restart. Message 16 runs the periodic calculation (DomainCallback.onFinished).
 */
public class DomainWorker extends Handler {

    /** Hears of a domain with no result yet, and of each periodic calculation. */
    public interface DomainCallback {
        void onDomainMissing(String domain);

        void onFinished();
    }

    private static final int MSG_CALCULATE = 16;
    private static final int MAX_SAMPLES = 20;
    private static final String SAVE_FILE = "domains.properties";

    private final DomainCallback callback;
    private final Map<String, SparseArray<List<Float>>> samples = new HashMap<>();
    private final Set<String> domains = new HashSet<>();
    private int pingCount = 1;
    private int pingTimeout = 3000;
    private long expireMs;

    public DomainWorker(Looper looper, DomainCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CALCULATE && callback != null) {
            callback.onFinished();
        }
    }

    /** Timers and limits of the profiler's config; only the ping ones and the expiry are used here. */
    public void startService2(int rangeTime, int rttCriterion, int queryInterval, int pingCount, int pingInterval,
                              long expireMs, int pingTimeout) {
        this.pingCount = Math.max(1, pingCount);
        this.pingTimeout = pingTimeout > 0 ? pingTimeout : this.pingTimeout;
        this.expireMs = expireMs;
    }

    /** Adds the domains; each one new gets its result computed at once (onDomainMissing). */
    public void queryDomains(final String[] keys) {
        post(new Runnable() {
            @Override
            public void run() {
                for (String key : keys) {
                    if (key != null && domains.add(key) && callback != null) {
                        callback.onDomainMissing(key);
                    }
                }
            }
        });
    }

    /** Times a TCP connect to each "host#port", pingCount times, as first-packet values (type 1). */
    public void pingDomains(final String[] keys) {
        post(new Runnable() {
            @Override
            public void run() {
                for (String key : keys) {
                    String[] parts = key == null ? new String[0] : key.split("#");
                    if (parts.length < 2) {
                        continue;
                    }
                    for (int i = 0; i < pingCount; i++) {
                        long start = SystemClock.elapsedRealtime();
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(parts[0], Integer.parseInt(parts[1])), pingTimeout);
                            addSample(key, 1, SystemClock.elapsedRealtime() - start);
                        } catch (Exception e) {
                            addSample(key, 1, pingTimeout);
                        }
                    }
                }
            }
        });
    }

    /** A request of the type failed: it counts as a value of 1 (one failure in one). */
    public void postDomainQuery(final String domain, final int type, final boolean success) {
        if (!success) {
            post(new Runnable() {
                @Override
                public void run() {
                    addSample(domain, type, 1f);
                }
            });
        }
    }

    public void postPingStat(final String domain, final int type, final float value, boolean unused) {
        post(new Runnable() {
            @Override
            public void run() {
                addSample(domain, type, value);
            }
        });
    }

    private void addSample(String domain, int type, float value) {
        SparseArray<List<Float>> byType = samples.get(domain);
        if (byType == null) {
            byType = new SparseArray<>();
            samples.put(domain, byType);
        }
        List<Float> values = byType.get(type);
        if (values == null) {
            values = new ArrayList<>();
            byType.put(type, values);
        }
        values.add(value);
        if (values.size() > MAX_SAMPLES) {
            values.remove(0);
        }
    }

    /**
     * Weighs each type of the profile (key type, value the weights of the values' mean, jitter
     * and loss): mean * rtt + jitter * jitter + loss * loss. Types with no values are left out.
     */
    public CalWeightResult getDomainInfo(String domain, SparseArray<RttSample> profiles) {
        CalWeightResult result = new CalWeightResult();
        result.domainKey = domain;
        result.typeWeights = new SparseArray<>();
        for (int i = 0; i < profiles.size(); i++) {
            List<Float> values = values(domain, profiles.keyAt(i));
            if (!values.isEmpty()) {
                result.typeWeights.put(profiles.keyAt(i), weigh(profiles.valueAt(i), values, mean(values(domain, 2))));
            }
        }
        return result;
    }

    /** Weighs the first-packet values, with the failure rate as loss, against each range profile. */
    public CalWeightResult getDomainRecord(String domain, SparseArray<RttSample> ranges) {
        CalWeightResult result = new CalWeightResult();
        result.domainKey = domain;
        result.typeWeights = new SparseArray<>();
        List<Float> firstPacket = values(domain, 1);
        if (!firstPacket.isEmpty()) {
            for (int i = 0; i < ranges.size(); i++) {
                result.typeWeights.put(ranges.keyAt(i), weigh(ranges.valueAt(i), firstPacket, mean(values(domain, 2))));
            }
        }
        return result;
    }

    /** The means of the profile's types, e.g. "1:120.0/2:0.1"; "" with no values. */
    public String getDomainKey(String domain, SparseArray<RttSample> profiles) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < profiles.size(); i++) {
            List<Float> values = values(domain, profiles.keyAt(i));
            if (!values.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(profiles.keyAt(i)).append(':').append(mean(values));
            }
        }
        return sb.toString();
    }

    /** Keeps the domain's means in the network's profile folder. */
    public void updateDomainIp(String domain, String profileDir) {
        if (profileDir == null || !samples.containsKey(domain)) {
            return;
        }
        File file = new File(profileDir, SAVE_FILE);
        Properties saved = load(file);
        SparseArray<List<Float>> byType = samples.get(domain);
        for (int i = 0; i < byType.size(); i++) {
            saved.setProperty(domain + "|" + byType.keyAt(i), String.valueOf(mean(byType.valueAt(i))));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            saved.store(out, null);
        } catch (Exception ignored) {
        }
    }

    /** The network changed: its values start from the means kept in its folder, unless expired. */
    public void postDomainUpdate(String networkKey, int area, int isp, final String profileDir) {
        post(new Runnable() {
            @Override
            public void run() {
                samples.clear();
                File file = new File(profileDir, SAVE_FILE);
                if (expireMs > 0 && System.currentTimeMillis() - file.lastModified() > expireMs) {
                    return;
                }
                Properties saved = load(file);
                for (String name : saved.stringPropertyNames()) {
                    int bar = name.lastIndexOf('|');
                    try {
                        addSample(name.substring(0, bar), Integer.parseInt(name.substring(bar + 1)),
                                Float.parseFloat(saved.getProperty(name)));
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        });
    }

    private static Properties load(File file) {
        Properties p = new Properties();
        if (file.isFile()) {
            try (FileInputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (Exception ignored) {
            }
        }
        return p;
    }

    private List<Float> values(String domain, int type) {
        SparseArray<List<Float>> byType = samples.get(domain);
        List<Float> values = byType == null ? null : byType.get(type);
        return values == null ? new ArrayList<Float>() : values;
    }

    private static double weigh(RttSample w, List<Float> values, double loss) {
        double mean = mean(values);
        double jitter = 0;
        for (int i = 1; i < values.size(); i++) {
            jitter += Math.abs(values.get(i) - values.get(i - 1));
        }
        if (values.size() > 1) {
            jitter /= values.size() - 1;
        }
        return w.rtt * mean + w.jitter * jitter + w.loss * loss;
    }

    private static double mean(List<Float> values) {
        if (values.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (float v : values) {
            sum += v;
        }
        return sum / values.size();
    }
}
