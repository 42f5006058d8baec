/*
 * Wraps a CollectEngine built against the application context and tags it with the device session
 * id, which is read once at construction. If the engine constructor throws, player stays null and
 * each method below returns null or false or does nothing, so callers must handle those results.
 */
package com.zaltatro.datacollect.bi.senter;

import com.zaltatro.common.player.kugouplayer.CollectEngine;
import com.zaltatro.datacollect.net.AppContext;
import com.zaltatro.datacollect.net.DeviceInfo2;

import org.json.JSONArray;
import org.json.JSONObject;

class CollectorWrapper {

    private final String sessionId;

    CollectEngine player;

    CollectorWrapper() {
        sessionId = DeviceInfo2.getSessionId();
        try {
            player = new CollectEngine(AppContext.getContext());
        } catch (Exception te) {
            te.printStackTrace();
            player = null;
        }
        if (null != player) {
            player.setSessionId(sessionId);
        }
    }

    String queryAppends(long pid) {
        // The pid goes in as a one-element string array under "appends", e.g. pid 42 becomes
        // {"appends":["42"]}; if building the JSON fails, null is passed to the engine.
        String appends = null;
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(String.valueOf(pid));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appends", jsonArray);
            appends = jsonObject.toString();
        } catch (Exception te) {
            te.printStackTrace();
        }
        return player != null ? player.queryAppends(appends) : null;
    }

    void submit(String s) {
        if (null != player) {
            player.submit(s);
        }
    }

    byte[] processBytes(byte[] bytes) {
        return null != player ? player.processBytes(bytes) : null;
    }

    boolean isReady() {
        return null != player ? player.isReady(null) : false;
    }

    /**
     * Returns null without an engine; otherwise it returns a new snapshot filled by three separate
     * engine calls.
     */
    Snapshot getSnapshot() {
        if (null != player) {
            Snapshot snapshot = new Snapshot();
            snapshot.tag = player.getTag(null);
            snapshot.count = player.getCount(null);
            snapshot.timestamp = player.getTimestamp(null);
            return snapshot;
        }
        return null;
    }

    String getSessionId(){
        return sessionId;
    }

    static class Snapshot {
        public String tag;
        public long count;
        public long timestamp;
    }

}
