/*
 * Outcome of one attempt against a candidate; DomainRetryHandler uses type 0 for a response and 1
 * for an error.
 */
package com.zaltatro.fanxing.allinone.base.dns.weight;

/**
 * <p/>
 * 域名最新的状态信息
 * <p/>
 */
public class DomainStatus {

    public int type;
    public float costMs;
    public boolean sslError;

    public DomainStatus(int s, int ms) {
        type = s;
        costMs = ms;
    }

    public DomainStatus(int type, int costMs, boolean sslError) {
        this.type = type;
        this.costMs = costMs;
        this.sslError = sslError;
    }
}
