package com.zaltatro.fanxing.allinone.base.net.module.route.dns;

/**
 * The live service's DNS routing switches: whether a failed request is retried on the other
 * addresses its host resolves to (DnsRetryModes) instead of the network layer's usual retry.
 */
public final class DnsManager {
    private static final DnsManager INSTANCE = new DnsManager();

    private volatile boolean customRetryEnabled;

    private DnsManager() {
    }

    public static DnsManager getInstance() {
        return INSTANCE;
    }

    public boolean isCustomRetryEnabled() {
        return customRetryEnabled;
    }

    public void setCustomRetryEnabled(boolean enabled) {
        customRetryEnabled = enabled;
    }
}
