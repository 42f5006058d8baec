package com.zaltatro.android.lyric.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.parser.LyricParser;
import com.zaltatro.framework.lyric.record.LyricFailureInfo;
import com.zaltatro.framework.lyric.search.LyricCandidate;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a lyric that a search found from the lyric service (setting lyrics_download_url), by
 * its id and access key, into the temporary lyrics folder as "name-lyricId.format", and parses it.
 * Loads run one after another off the main thread; the callback hears of each on the main thread:
 * onSuccess with the parsed lyric (null when the file holds none), onFail when the service
 * refused, onError when the download broke. getLyricPath tells where a lyric was saved.
 */
public class LyricLoader {
    static final ConfigKey DOWNLOAD_URL = new ConfigKey("lyrics_download_url");
    private static final String DEFAULT_DOWNLOAD_URL = "http://lyrics.music.example/download";

    public interface Callback {
        void onSuccess(LyricInfo result, LyricCandidate item);

        void onUpdate(LyricInfo result, LyricCandidate item);

        void onError(Exception e, LyricFailureInfo failureInfo);

        void onFail(LyricFailureInfo failureInfo);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> lyricPaths = new ConcurrentHashMap<>();
    private volatile boolean released;

    /** Loads the lyric lyricId of the song (singer, songName, duration ms) that wrapper plays. */
    public void loadLyric(final String singer, final String songName, final String lyricId, final String accessKey,
                          final String format, final long duration, final KGMusicWrapper wrapper, final boolean manual,
                          final Callback callback) {
        if (released) {
            return;
        }
        final LyricCandidate item = new LyricCandidate(parseId(lyricId), accessKey, singer, songName, duration);
        item.setFormat(format);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(item, lyricId, wrapper, manual, callback);
            }
        });
    }

    /** The file the lyric lyricId was saved to; null before it was downloaded. */
    public String getLyricPath(String lyricId) {
        return lyricId == null ? null : lyricPaths.get(lyricId);
    }

    /** Drops the loads not yet run; no callback comes after this. */
    public void release() {
        released = true;
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void download(final LyricCandidate item, String lyricId, KGMusicWrapper wrapper, boolean manual,
                          final Callback callback) {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigOrDefault(DOWNLOAD_URL, DEFAULT_DOWNLOAD_URL));
        if (base == null) {
            deliverFail(callback, failure("E1", "01", 0));
            return;
        }
        String ext = TextUtils.isEmpty(item.getFormat()) ? "lrc" : item.getFormat();
        HttpUrl url = base.newBuilder()
                .addQueryParameter("ver", "1")
                .addQueryParameter("id", lyricId)
                .addQueryParameter("accesskey", item.getAccessKey())
                .addQueryParameter("fmt", ext)
                .addQueryParameter("man", manual ? "yes" : "no")
                .build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                deliverFail(callback, failure("E1", "02", response.code()));
                return;
            }
            JSONObject json = new JSONObject(response.body().string());
            String content = json.optString("content");
            if (json.optInt("status") != 200 || TextUtils.isEmpty(content)) {
                deliverFail(callback, failure("E1", "02", json.optInt("error_code")));
                return;
            }
            String name = wrapper != null && !TextUtils.isEmpty(wrapper.getDisplayName())
                    ? wrapper.getDisplayName() : item.getSinger() + " - " + item.getSong();
            File file = new File(StoragePaths.tempLyricsDir, name.replace('/', '_') + "-" + lyricId + "." + ext);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                deliverFail(callback, failure("E3", "01", 0));
                return;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            lyricPaths.put(lyricId, file.getPath());
            LyricInfo info = new LyricParser().parse(file.getPath());
            final LyricInfo result = info == null || info.hasError ? null : info;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result, item);
                }
            });
        } catch (final Exception e) {
            final LyricFailureInfo failureInfo = failure("E1", "03", 0);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e, failureInfo);
                }
            });
        }
    }

    private void deliverFail(final Callback callback, final LyricFailureInfo failureInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(failureInfo);
            }
        });
    }

    private void post(Runnable runnable) {
        if (!released) {
            mainHandler.post(runnable);
        }
    }

    private static LyricFailureInfo failure(String type, String reason, int code) {
        LyricFailureInfo info = new LyricFailureInfo();
        info.setErrorType(type);
        info.setErrorReason(reason);
        info.setErrorCode(code);
        return info;
    }

    private static long parseId(String lyricId) {
        try {
            return Long.parseLong(lyricId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
