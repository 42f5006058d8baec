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

    @Override
    public String toString() {
        return "ConnectionInfo{host=" + host + ", ipv6=" + ipv6 + ", resultCode=" + resultCode
                + ", errorMessage=" + errorMessage + ", connectCount=" + connectCount
                + ", costTime=" + costTime + "}";
    }
}
