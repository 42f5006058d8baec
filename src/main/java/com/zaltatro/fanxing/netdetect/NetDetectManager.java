/*
 * Connects network detection to the HTTP layer once, through initialize, and turns probing on
 * once, through start. Both methods use double-checked locking on volatile flags and share one
 * lazily created SmartNetDetector.
 */
package com.zaltatro.fanxing.netdetect;

import com.zaltatro.fanxing.allinone.base.http.request.HttpRequestBuilder;
import com.zaltatro.fanxing.allinone.base.netprofile.SmartLineManager;
import com.zaltatro.fanxing.util.HostConfig;

public class NetDetectManager {
    private static volatile boolean initialized;

    private static volatile boolean started;

    private static SmartNetDetector detector;

    public static void initialize() {
        if (initialized) return;
        synchronized (NetDetectManager.class) {
            if (initialized) return;
            try {
                // If prefetchHosts throws, initialized stays false, so a later call tries again.
                // The pinger is passed only when QUIC is enabled.
                HttpRequestBuilder.prefetchHosts(new DomainIpConfig(), HostConfig.isQuicEnabled() ? new DomainPinger() : null, getDetector());
                initialized = true;
            } catch (Throwable e) {
            }
        }
    }

    public static void start() {
        if (started) return;
        synchronized (NetDetectManager.class) {
            if (started) return;
            try {
                SmartNetDetector instance = getDetector();
                instance.enable();
                SmartLineManager.getInstance().dispatchCandidates(instance);
                started = true;
            } catch (Throwable e) {
            }
        }
    }

    /**
     * This is called only inside the synchronized blocks of initialize and start, so both methods
     * get the same detector.
     */
    private static SmartNetDetector getDetector() {
        if (detector == null) {
            detector = new SmartNetDetector(HostConfig.getProbeConfig());
        }
        return detector;
    }
}
