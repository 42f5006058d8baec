/*
 * Lazily created singleton that forwards host pre-resolution and per-host flag updates to a
 * DnsHandler, and stores per-host ping thresholds as DomainIpConfig objects. The preResolve,
 * setConfig and setFlag calls do nothing while enabled is false, and each returns the manager so
 * calls can be chained. Config writes are posted to the handler, so they run in posted order on
 * its thread, while reading the resolved caches and adding listeners synchronize on the manager.
 * isReady requires both enabled and ready.
 */
package com.zaltatro.fanxing.allinone.base.request.dns;

import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.dns.cache.DnsWeightResult;
import com.zaltatro.fanxing.allinone.base.dns.domain.PingSample;
import com.zaltatro.fanxing.allinone.base.dns.handler.DnsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DomainIpManager {
    /**
     * volatile is needed by the double-checked locking below, so another thread cannot see a
     * partly constructed instance.
     */
    private static volatile DomainIpManager instance;

    public static DomainIpManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both passed it from creating two instances.
        if (instance == null) {
            synchronized (DomainIpManager.class) {
                if (instance == null) {
                    instance = new DomainIpManager();
                }
            }
        }
        return instance;
    }

    private boolean enabled = false;
    private boolean initialized = false;
    private boolean ready = false;
    private int ttlFirst = -1;
    private int ttlSecond = -1;
    /**
     * Keyed by host; in this class it is changed only inside runnables posted to the handler.
     */
    private HashMap<String, DomainIpConfig> configs = new HashMap<>();
    /**
     * Both caches are read only under the manager's lock, through getConfig for IPv4 and
     * getCachedConfig for IPv6.
     */
    private HashMap<String, DnsWeightResult> ipv4Cache = new HashMap<>();
    private HashMap<String, DnsWeightResult> ipv6Cache = new HashMap<>();
    private DnsHandler handler;
    private List<IpUpdateListener> listeners = new ArrayList<>();

    private DomainIpManager() {

    }

    public DomainIpManager preResolve(String... hosts) {
        return preResolveWithFlag(false, hosts);
    }

    /**
     * filterVip is passed through to the handler; null or empty hosts query nothing.
     */
    public DomainIpManager preResolveWithFlag(boolean filterVip, String... hosts) {
        if (!enabled) {
            return this;
        }
        if (hosts == null || hosts.length <= 0) {
            return this;
        }
        this.handler.queryDomains(filterVip, hosts);
        return this;
    }

    public DomainIpManager setConfig(final String host, final float first_min,
                                     final float first_aver, final float first_max,
                                     final float second_min, final float second_aver,
                                     final float second_max) {
        if (!enabled) {
            return this;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // An existing config for the host is reused, so a repeat call overwrites its
                // threshold slots instead of replacing the object.
                DomainIpConfig config = configs.get(host);
                if (config == null) {
                    config = new DomainIpConfig();
                    configs.put(host, config);
                }
                config.host = host;
                config.setDefaultConfig(first_min, first_aver, first_max,
                        second_min, second_aver, second_max);
            }
        });
        return this;
    }

    public DomainIpManager setConfigArray(final String host, final int[] ips,
                                          final float[] min, final float[] aver, final float[] max) {
        if (!enabled) {
            return this;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                DomainIpConfig config = configs.get(host);
                if (config == null) {
                    config = new DomainIpConfig();
                    configs.put(host, config);
                }
                config.host = host;
                config.setConfigs(ips, min, aver, max);
            }
        });
        return this;
    }

    public DomainIpManager setFlag(String host, int ipType, boolean single) {
        if (!enabled) {
            return this;
        }
        // ipType and single are passed through unchanged; the handler decides what they mean.
        this.handler.updateDomainIp(host, ipType, single);
        return this;
    }

    public DomainIpManager setFlagWithValue(String host, int value,
                                            float defaultValue, boolean single) {
        if (!enabled) {
            return this;
        }
        this.handler.updateDomainData(host, value, defaultValue, single);
        return this;
    }

    public static class DomainIpConfig {
        public String host;
        public SparseArray<PingSample> ipv4Configs = new SparseArray<>();
        public SparseArray<PingSample> ipv6Configs = new SparseArray<>();

        /**
         * Stores the first min/average/max triple under key 0 and the second under key 1 in
         * ipv4Configs; a second call replaces both.
         */
        public void setDefaultConfig(float first_min, float first_aver, float first_max, float second_min, float second_aver, float second_max) {
            PingSample sample = new PingSample();
            sample.minimum = first_min;
            sample.average = first_aver;
            sample.maximum = first_max;
            ipv4Configs.put(0, sample);

            sample = new PingSample();
            sample.minimum = second_min;
            sample.average = second_aver;
            sample.maximum = second_max;
            ipv4Configs.put(1, sample);
        }


        /**
         * Fills ipv6Configs from parallel arrays keyed by the ips values. Example: ips {4, 7} with
         * min {10, 20} puts min 10 under key 4 and 20 under key 7; a repeated key keeps the later
         * sample.
         */
        public void setConfigs(int[] ips, float min[], float[] aver, float[] max) {
            if (ips == null || min == null || aver == null || max == null) {
                return;
            }
            int ipsCounts = ips.length;
            int minCounts = min.length;
            int averCounts = aver.length;
            int maxCounts = max.length;
            // Any length mismatch discards the whole call, so no partial set of samples is stored.
            if (ipsCounts != minCounts || minCounts != averCounts || averCounts != maxCounts) {
                return;
            }
            for (int index = 0; index < ipsCounts; index++) {
                PingSample sample = new PingSample();
                sample.minimum = min[index];
                sample.average = aver[index];
                sample.maximum = max[index];
                ipv6Configs.put(ips[index], sample);
            }
        }
    }

    /**
     * Listeners are appended without a duplicate check.
     */
    public synchronized DomainIpManager addListener(IpUpdateListener listener) {
        this.listeners.add(listener);
        return this;
    }

    /**
     * Returns the IPv4 cache entry, or null when the host has no entry.
     */
    public synchronized DnsWeightResult getConfig(String host) {
        return this.ipv4Cache.get(host);
    }

    public synchronized DnsWeightResult getCachedConfig(String host) {
        return this.ipv6Cache.get(host);
    }

    public boolean isReady() {
        return enabled && ready;
    }

    /**
     * Prefixes the thread name because the work is split between callers and the handler's thread.
     */
    public static void logDebug(String s) {
        Logger.debug("FADomainIPService", Thread.currentThread().getName() + " " + s);
    }

    public interface IpUpdateListener {
    }

}
