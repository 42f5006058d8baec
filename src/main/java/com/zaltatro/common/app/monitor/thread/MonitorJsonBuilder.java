package com.zaltatro.common.app.monitor.thread;

import android.os.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** The JSON that the monitor service reads of the process: its threads, and its memory in detail. */
public final class MonitorJsonBuilder {

    private MonitorJsonBuilder() {
    }

    /** Each live thread with its state, priority and whether it is a daemon. */
    public static JSONObject buildThreadJson() {
        JSONObject json = new JSONObject();
        JSONArray threads = new JSONArray();
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                threads.put(new JSONObject()
                        .put("name", thread.getName())
                        .put("state", thread.getState().name())
                        .put("priority", thread.getPriority())
                        .put("daemon", thread.isDaemon()));
            }
            json.put("count", threads.length());
            json.put("threads", threads);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getThreadInfo() {
        return buildThreadJson().toString();
    }

    /** The process's memory (KB) by kind, under the detail's type. */
    public static JSONObject buildDetailJson(int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("time", System.currentTimeMillis());
            Runtime runtime = Runtime.getRuntime();
            json.put("javaHeap", (runtime.totalMemory() - runtime.freeMemory()) / 1024);
            json.put("javaHeapMax", runtime.maxMemory() / 1024);
            json.put("nativeHeap", Debug.getNativeHeapAllocatedSize() / 1024);
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            json.put("totalPss", memoryInfo.getTotalPss());
            JSONObject stats = new JSONObject();
            for (Map.Entry<String, String> entry : memoryInfo.getMemoryStats().entrySet()) {
                stats.put(entry.getKey(), entry.getValue());
            }
            json.put("stats", stats);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
