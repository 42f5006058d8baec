package com.zaltatro.fanxing.ums.util;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a live-service statistics report (form fields) to its server address, which comes from
 * the config; without an address nothing is sent.
 */
public class UmsRequester {

    public interface UmsCallback {
        void onSuccess(int statusCode, String content);

        void onFail(int statusCode, String message, Throwable throwable);
    }

    /** The server's answer: its HTTP status and body. */
    public static class UmsResponse {
        public final int statusCode;
        public final String content;

        public UmsResponse(int statusCode, String content) {
            this.statusCode = statusCode;
            this.content = content;
        }

        public boolean isSuccess() {
            return statusCode >= 200 && statusCode < 300;
        }
    }

    public static UmsResponse send(String url, Map<String, String> params) {
        return send(url, params, null);
    }

    /** Posts the fields; null when there is no address or the post fails. */
    public static UmsResponse send(String url, Map<String, String> params, UmsCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFail(0, "no statistics address", null);
            }
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(encode(params).getBytes("UTF-8"));
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = read(in);
            UmsResponse response = new UmsResponse(status, body);
            if (callback != null) {
                if (response.isSuccess()) {
                    callback.onSuccess(status, body);
                } else {
                    callback.onFail(status, body, null);
                }
            }
            return response;
        } catch (Exception e) {
            DebugLog.e(e);
            if (callback != null) {
                callback.onFail(0, e.getMessage(), e);
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
