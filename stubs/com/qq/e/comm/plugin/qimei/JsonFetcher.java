/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.qimei;

import com.qq.e.comm.util.GDTLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JsonFetcher {
    /**
     * Fetches the ad's click data: a GET of its click link ("rl"), whose answer is a JSON object
     * (its "data" member when it has one). Null when there is no link, on a timeout or an error.
     */
    public static JSONObject fetch(JSONObject adJson, int timeoutMillis) {
        String link = adJson == null ? null : adJson.optString("rl", null);
        if (link == null || link.isEmpty()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(link).openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            JSONObject answer = new JSONObject(out.toString("UTF-8"));
            JSONObject data = answer.optJSONObject("data");
            return data != null ? data : answer;
        } catch (Exception e) {
            GDTLogger.w("click data fetch failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
