package com.zaltatro.datacollect.base.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.remix.R;
import com.zaltatro.datacollect.DataConfig;
import com.zaltatro.datacollect.net.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The data collect queue. Records (statistics events, APM data, crash reports) wait here until an
 * upload posts them, as one JSON batch, to the statistics address. A batch that the server does not
 * accept stays queued, and the next upload (one a minute once init ran, or the next one asked for)
 * sends it again, so nothing is lost while the server is down.
 *
 * The address comes from setServerUrl, else the system property "datacollect.server.url", else the
 * string resource stats_server_url.
 */
public class FlowZoneUtils {
    public static final String SERVER_URL_PROPERTY = "datacollect.server.url";
    private static final String TAG = "datatrace";
    /** The oldest records are dropped past this many. */
    private static final int MAX_QUEUED = 5000;
    private static final int BATCH_SIZE = 200;
    private static final long LOOP_SECONDS = 60;

    private static final FlowZoneUtils INSTANCE = new FlowZoneUtils();

    private final LinkedList<JSONObject> queue = new LinkedList<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "DataCollectSender");
        t.setDaemon(true);
        return t;
    });
    private volatile String serverUrl;
    private boolean looping;

    public static FlowZoneUtils getInstance() {
        return INSTANCE;
    }

    /** Starts the once-a-minute upload loop; later calls do nothing. */
    public synchronized void init() {
        if (looping) {
            return;
        }
        looping = true;
        executor.scheduleWithFixedDelay(this::uploadNow, LOOP_SECONDS, LOOP_SECONDS, TimeUnit.SECONDS);
    }

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public String getServerUrl() {
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        Context context = AppContext.getContext();
        return context == null ? null : context.getString(R.string.stats_server_url);
    }

    /** Queues an event record of the given type for the given app. */
    public void addEvent(String type, String appId, Map<String, String> params) {
        add(type, "appid", appId, params);
    }

    /** Queues a data record (APM, crash) of the given type under the given key. */
    public void addData(String type, String key, Map<String, String> params) {
        add(type, "key", key, params);
    }

    private void add(String type, String idName, String id, Map<String, String> params) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put(idName, id == null ? "" : id);
            record.put("time", System.currentTimeMillis());
            record.put("data", params == null ? new JSONObject() : new JSONObject(params));
        } catch (Exception e) {
            Log.w(TAG, e);
            return;
        }
        synchronized (queue) {
            queue.addLast(record);
            while (queue.size() > MAX_QUEUED) {
                queue.removeFirst();
            }
        }
    }

    public int getPendingCount() {
        synchronized (queue) {
            return queue.size();
        }
    }

    /** Sends the queued records in the background. */
    public void upload() {
        executor.execute(this::uploadNow);
    }

    /**
     * Sends the queued records now, batch by batch, and returns whether the queue was emptied. The
     * first batch that fails ends the run and stays queued.
     */
    public synchronized boolean uploadNow() {
        String url = getServerUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        while (true) {
            List<JSONObject> batch = new ArrayList<>();
            synchronized (queue) {
                for (JSONObject o : queue) {
                    if (batch.size() == BATCH_SIZE) {
                        break;
                    }
                    batch.add(o);
                }
            }
            if (batch.isEmpty()) {
                return true;
            }
            if (!post(url, batch)) {
                return false;
            }
            synchronized (queue) {
                for (JSONObject o : batch) {
                    queue.remove(o);
                }
            }
        }
    }

    private boolean post(String url, List<JSONObject> batch) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("appid", DataConfig.appId);
            body.put("deviceid", DataConfig.deviceId);
            body.put("version", DataConfig.sdkVersion);
            body.put("channel", DataConfig.channel);
            body.put("userid", DataConfig.userId);
            body.put("productcode", DataConfig.productCode);
            body.put("gitversion", DataConfig.gitVersion);
            body.put("mid", DataConfig.machineId);
            body.put("net", DataConfig.networkType);
            body.put("records", new JSONArray(batch));
            byte[] bytes = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int code = conn.getResponseCode();
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (in != null) {
                    while (in.read() != -1) {
                        // drain so the connection can be reused
                    }
                }
            }
            return code >= 200 && code < 300;
        } catch (IOException | org.json.JSONException e) {
            Log.w(TAG, "upload failed, " + batch.size() + " records kept: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
