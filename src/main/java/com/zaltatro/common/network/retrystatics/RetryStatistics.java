/*
 * Collects the timing and outcome of each attempt at one request, both as a list of Attempt
 * objects and as a growing report string. Calls go in order: startRequest sets the clock origin
 * and url, startAttempt opens currentAttempt, setAttemptInfo and setAttemptCode fill it, and
 * finishAttempt closes it and appends it. finishAttempt and recordError dereference currentAttempt
 * without a check, so they must follow startAttempt.
 */
package com.zaltatro.common.network.retrystatics;

import android.content.Context;

import com.zaltatro.common.network.NetworkErrors;
import com.zaltatro.common.network.c.FlowZoneUtils;
import com.zaltatro.common.network.c.MvPageLoader;
import com.zaltatro.common.network.d.NetRequest;

import java.util.LinkedList;
import java.util.List;

public class RetryStatistics {

    public String url;

    public String networkType;

    public Attempt currentAttempt;

    public List<Attempt> attempts;

    /**
     * Wall-clock milliseconds taken in startRequest; every offset and duration below is measured
     * from it.
     */
    public long startTime;

    /** What is reported: the network type, the request's url, its attempts written out and their count. */
    public String category;
    public String source;
    /**
     * Starts empty rather than null, so the first append does not begin with "null". Each finished
     * attempt is appended and nothing clears it.
     */
    public String detail = "";
    public int count;

    public RetryStatistics(Context context) {
        // The network type is read once, at construction, and reused for every attempt.
        networkType = FlowZoneUtils.getNetworkType(context);
        attempts = new LinkedList<>();
    }

    public void startRequest(NetRequest request) {
        this.startTime = System.currentTimeMillis();
        this.url = null;
        if (request != null) url = MvPageLoader.sanitize(request.getUrl());
    }

    public void startAttempt(String url) {
        currentAttempt = new Attempt();
        // Example: startRequest at 1000 ms and startAttempt at 1200 ms give startOffset 200.
        currentAttempt.startOffset = System.currentTimeMillis() - startTime;
        currentAttempt.requestUrl = url;
    }

    public void finishAttempt(Exception e) {
        recordError(e);
        // Continuing the example, finishing at 1500 ms gives totalTime 1500 - 1000 - 200 = 300.
        currentAttempt.totalTime = System.currentTimeMillis() - startTime - currentAttempt.startOffset;
        attempts.add(currentAttempt);
        category = networkType;
        source = url;
        // Each Attempt string ends with ";", so appended attempts stay separated.
        detail += currentAttempt;
        count = attempts.size();
        this.currentAttempt = null;
    }

    public void setAttemptCode(int code) {
        if (currentAttempt != null) {
            // Calls made while no attempt is open are ignored.
            currentAttempt.code = code;
            // responseTime is measured from the attempt's start to the moment the code arrives,
            // not from startRequest.
            currentAttempt.responseTime = System.currentTimeMillis() - startTime - currentAttempt.startOffset;
        }
    }

    public void setAttemptInfo(int type, String host, String ip) {
        if (currentAttempt != null) {
            currentAttempt.type = type;
            currentAttempt.ip = MvPageLoader.sanitize(ip);
            currentAttempt.host = MvPageLoader.sanitize(host);
        }
    }

    private void recordError(Exception e) {
        // A null exception leaves an empty message, which marks the attempt as having no error.
        String msg = e != null ? NetworkErrors.getMessage(e) : "";
        currentAttempt.errorMessage = msg;
    }

    public static class Attempt {

        public int type;
        public String host;
        public String ip;
        public String errorMessage;
        public int code;
        public long startOffset;
        public long responseTime;
        public long totalTime;
        public String requestUrl;

        @Override
        public String toString() {
            // Fields are joined with "|" in declaration order, and requestUrl comes last.
            StringBuilder builder = new StringBuilder();
            builder.append(this.type).append("|");
            builder.append(this.host).append("|");
            builder.append(this.ip).append("|");
            builder.append(errorMessage).append("|");
            builder.append(code).append("|");
            builder.append(startOffset).append("|");
            builder.append(responseTime).append("|");
            builder.append(totalTime).append("|");
            builder.append(requestUrl).append(";");
            return builder.toString();
        }
    }
}
