package com.zaltatro.babu.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a word-timed (krc) lyric by its id and access key from the app's lyric service (the
 * setting lyrics_download_url, as LyricLoader downloads lyrics), off the main thread; the answer
 * comes back on the main thread: the lyric's text as bytes, or a failure with code -1 (network),
 * the status the service answered (server), or -7 for an answer without a lyric (client).
 */
public class KrcDownloadProtocol {
    static final ConfigKey DOWNLOAD_URL = new ConfigKey("lyrics_download_url");
    private static final String DEFAULT_DOWNLOAD_URL = "http://lyrics.music.example/download";
    public static final int ERROR_NO_CONTENT = -7;

    public interface KrcDownloadCallback {
        void onDownloadSuccess(byte[] data);

        void onDownloadFail(int errorCode, String msg, ProtocolError error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public KrcDownloadProtocol(Context context) {
    }

    public void download(final String id, final String accesskey, final KrcDownloadCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                request(id, accesskey, callback);
            }
        });
    }

    private void request(String id, String accesskey, KrcDownloadCallback callback) {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigOrDefault(DOWNLOAD_URL, DEFAULT_DOWNLOAD_URL));
        if (base == null || TextUtils.isEmpty(id)) {
            fail(callback, -1, "no lyric service", ProtocolError.client);
            return;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("ver", "1")
                .addQueryParameter("id", id)
                .addQueryParameter("accesskey", accesskey == null ? "" : accesskey)
                .addQueryParameter("fmt", "krc")
                .addQueryParameter("man", "no")
                .build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                fail(callback, -1, "http " + response.code(), ProtocolError.network);
                return;
            }
            JSONObject json = new JSONObject(response.body().string());
            int status = json.optInt("status");
            String content = json.optString("content");
            if (status != 200) {
                fail(callback, status, json.optString("error"), ProtocolError.server);
                return;
            }
            if (TextUtils.isEmpty(content)) {
                fail(callback, ERROR_NO_CONTENT, "no lyric", ProtocolError.client);
                return;
            }
            final byte[] data = content.getBytes(StandardCharsets.UTF_8);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDownloadSuccess(data);
                    }
                }
            });
        } catch (Exception e) {
            fail(callback, -1, e.getClass().getSimpleName(), ProtocolError.network);
        }
    }

    private void fail(final KrcDownloadCallback callback, final int code, final String msg, final ProtocolError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDownloadFail(code, msg, error);
                }
            }
        });
    }
}
