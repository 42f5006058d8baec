/*
 * Candidate gateway endpoint: host, port, measured latency and secure flag, with a mutable weight
 * that starts at zero.
 */
package com.zaltatro.fanxing.allinone.base.dns.weight;

/**
 * <p/>
 * 网关协议信息
 * <p/>
 */
public class DomainProtocolInfo {

    public double weight = 0;

    public String host;
    public int port;
    public double latency;
    public boolean secure;

    public DomainProtocolInfo(String host, int port, double latency, boolean secure) {
        this.host = host;
        this.port = port;
        this.latency = latency;
        this.secure = secure;
    }
}
