package com.zaltatro.common.player.kugouplayer;

import android.content.Context;

/**
 * Stand-in for the native player library's data collect engine (libkgplayer), which can't be had.
 * It keeps the session it is given and answers as an engine that has not started: never ready, no
 * snapshot, nothing queued; what is submitted to it is dropped, and bytes come back unprocessed
 * (null), so its callers fall back as they do when the engine is missing.
 */
public class CollectEngine {
    private String sessionId;

    public CollectEngine(Context context) {
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The engine's appended records for the query; null, as none are held. */
    public String queryAppends(String query) {
        return null;
    }

    public void submit(String record) {
    }

    public byte[] processBytes(byte[] bytes) {
        return null;
    }

    public boolean isReady(String what) {
        return false;
    }

    public String getTag(String what) {
        return null;
    }

    public long getCount(String what) {
        return 0;
    }

    public long getTimestamp(String what) {
        return 0;
    }
}
