package com.zaltatro.android.app.fanxing.spv.cache;

/** The tag that a short video's play and show reports carry: its hash and its place in the list. */
public class SpvReporter {

    public static String buildReportTag(String hash, int logPos) {
        return (hash == null ? "" : hash) + "_" + logPos;
    }
}
