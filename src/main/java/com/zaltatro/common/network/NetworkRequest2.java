package com.zaltatro.common.network;

/**
 * One request that NetworkManager has answered: where it went, when it started, how long it took
 * and the HTTP status it got. The manager keeps the last one of each thread (getCurrentRequest).
 */
public class NetworkRequest2 {
    private final String url;
    private final long startTime;
    private final long duration;
    private final int statusCode;

    public NetworkRequest2(String url, long startTime, long duration, int statusCode) {
        this.url = url;
        this.startTime = startTime;
        this.duration = duration;
        this.statusCode = statusCode;
    }

    public String getUrl() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "NetworkRequest2{" + url + ", status " + statusCode + ", " + duration + " ms}";
    }
}
