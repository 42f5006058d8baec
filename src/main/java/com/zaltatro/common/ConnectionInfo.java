package com.zaltatro.common;

/**
 * One connection to a host, as the IPv6 report sends it: whether it went over IPv6, its result
 * code and error, how many tries it took and how long it took in milliseconds.
 */
public class ConnectionInfo {
    private String host;
    private boolean ipv6;
    private int resultCode;
    private String errorMessage;
    private int connectCount;
    private long costTime;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isIpv6() {
        return ipv6;
    }

    public void setIpv6(boolean ipv6) {
        this.ipv6 = ipv6;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    // ---- the measure while the connection is under way (times from SystemClock.elapsedRealtime)

    private long startTime;
    private long dnsTime = -1;
    private boolean completed;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** The connection ended now: its cost is the time since it started. */
    public void setEndTime(long endTime) {
        this.costTime = endTime - startTime;
    }

    /** The host's name was resolved now. */
    public void setDnsEndTime(long dnsEndTime) {
        this.dnsTime = dnsEndTime - startTime;
    }

    /** The host's name was resolved; one try was made to connect. */
    public void markDnsResolved() {
        connectCount++;
    }

    /** Whether the connection has not ended yet. */
    public boolean isPending() {
        return !completed;
    }

    public void markCompleted() {
        completed = true;
    }

    /** The result: 1 for a connection that succeeded, 0 for one that failed. */
    public void setSuccess(boolean success) {
        this.resultCode = success ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ConnectionInfo{host=" + host + ", ipv6=" + ipv6 + ", resultCode=" + resultCode
                + ", errorMessage=" + errorMessage + ", connectCount=" + connectCount
                + ", costTime=" + costTime + ", dnsTime=" + dnsTime + "}";
    }
}
