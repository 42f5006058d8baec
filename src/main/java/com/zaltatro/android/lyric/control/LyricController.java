/*
 * Drives the shared LyricManager from static calls. seekTo hands the position to a main-thread
 * handler that updates the lyric time and refreshes. stop and loadLyric call the manager directly
 * and report any exception instead of throwing it. cycleType picks the next lyric text type from a
 * supported list. The instance method load fetches one lyric over HTTP and reports the outcome
 * through LyricCallback.
 */
package com.zaltatro.android.lyric.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.common.exceptionreport.ExceptionReporter;

import java.util.List;

public class LyricController {

    /**
     * Bound to the main looper, so the time update and refresh from seekTo happen on the main
     * thread whatever thread called it.
     */
    private static final Handler handler = new SafeHandler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LyricManager.getInstance().setCurrentTime(msg.arg1);
                LyricManager.getInstance().refresh();
            }
        }
    };

    // 获得下一个歌词类型
    public static LyricTextType cycleType(List<LyricTextType> supportedTypes, LyricTextType currentType) {
        // A current type outside the list falls back to Origin, so an empty list returns Origin.
        if (!containsType(supportedTypes, currentType)) {
            currentType = LyricTextType.Origin;
        }
        if (supportedTypes.size() <= 1) {
            return currentType;
        }

        for (int i = 0; i < supportedTypes.size(); i++) {
            if (supportedTypes.get(i) == currentType) {
                // Steps to the next entry and wraps around: for a list [A, B, C] and current C,
                // index 2 gives (2 + 1) % 3 = 0, so A. If Origin was the fallback and is not in
                // the list either, the loop finds nothing and Origin is returned.
                return supportedTypes.get((i + 1) % supportedTypes.size());
            }
        }

        return currentType;
    }

    /**
     * Compares by identity, which is enough for enum constants; a null list throws.
     */
    public static boolean containsType(List<LyricTextType> types, LyricTextType target) {
        for (LyricTextType type : types) {
            if (type == target) {
                return true;
            }
        }
        return false;
    }

    public static void stop() {
        try {
            LyricManager.getInstance().stop();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public static void loadLyric(LyricData lyricData) {
        try {
            LyricManager.getInstance().setLyricData(lyricData);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    public static void seekTo(long pos) {
        try {
            sendSeekMessage(pos);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    private static void sendSeekMessage(long ms) {
        try {
            // The position travels in arg1 as an int, so a value beyond Integer.MAX_VALUE
            // milliseconds wraps around.
            handler.obtainMessage(0, (int) ms, 0).sendToTarget();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    /** The config key of the lyric service's download address; a setting points it elsewhere. */
    public static final com.zaltatro.common.config.ConfigKey DOWNLOAD_URL = new com.zaltatro.common.config.ConfigKey("lyrics_download_url");
    private static final String DEFAULT_DOWNLOAD_URL = "http://lyrics.music.example/download";

    /** Hears how loading a lyric candidate went. */
    public interface LyricCallback {
        void onLoadFailed(com.zaltatro.framework.lyric.record.LyricFailureInfo failure);

        void onLyricLoaded(LyricData data, com.zaltatro.framework.lyric.search.LyricCandidate selected);

        void onPartialLoaded(LyricData data, com.zaltatro.framework.lyric.search.LyricCandidate selected);

        void onLoadError(Exception e, com.zaltatro.framework.lyric.record.LyricFailureInfo failure);
    }

    /**
     * Downloads the lyric that a search found (its id and access key) for song, in format, on the
     * calling thread, and tells callback: the lyric's text on success, the stage that failed (E1
     * the request, E2 the answer) otherwise. The answer is {"status":200,"content":"..."}.
     */
    public void load(String hash, String accessKey, String id, String userId, String singer, String format,
                     com.zaltatro.android.common.entity.KGSong song, boolean manual, LyricCallback callback) {
        // An id that is not a number leaves the candidate id at 0, while the raw id string is
        // still sent in the query below.
        long candidateId = 0;
        try {
            candidateId = Long.parseLong(id);
        } catch (NumberFormatException ignored) {
        }
        // With no song, the candidate gets an empty name and a duration of 0.
        com.zaltatro.framework.lyric.search.LyricCandidate selected = new com.zaltatro.framework.lyric.search.LyricCandidate(
                candidateId, accessKey, singer, song == null ? "" : song.getSongName(), song == null ? 0 : song.getDuration());
        selected.setFormat(format);
        selected.setHash(hash);
        okhttp3.HttpUrl base = okhttp3.HttpUrl.parse(com.zaltatro.common.network.NetworkUtils.getConfigUrl(DOWNLOAD_URL, DEFAULT_DOWNLOAD_URL));
        // HttpUrl.parse gives null when the configured address is not a valid http or https URL;
        // this is reported as an E1 failure with reason 00.
        if (base == null) {
            callback.onLoadFailed(failure("E1", "00"));
            return;
        }
        okhttp3.HttpUrl url = base.newBuilder()
                .addQueryParameter("ver", "1")
                .addQueryParameter("man", manual ? "yes" : "no")
                .addQueryParameter("id", id)
                .addQueryParameter("accesskey", accessKey)
                .addQueryParameter("fmt", format)
                .addQueryParameter("hash", hash)
                .addQueryParameter("userid", userId)
                .build();
        // execute blocks until the answer arrives, so this method must not run on the main thread;
        // try-with-resources closes the response on every path.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // An HTTP error reports its status code as the reason, for example 404.
                callback.onLoadFailed(failure("E1", String.valueOf(response.code())));
                return;
            }
            org.json.JSONObject json = new org.json.JSONObject(response.body().string());
            // A missing status reads as 0 and, like any other status, is reported as the reason; a
            // 200 with empty content also fails.
            if (json.optInt("status") != 200 || json.optString("content").isEmpty()) {
                callback.onLoadFailed(failure("E2", String.valueOf(json.optInt("status"))));
                return;
            }
            LyricData data = new LyricData();
            data.content = json.optString("content");
            callback.onLyricLoaded(data, selected);
        } catch (org.json.JSONException e) {
            // A body that is not valid JSON is an E2 error; anything else thrown, such as an I/O
            // failure, is E1. Each uses the exception's simple class name as the reason.
            callback.onLoadError(e, failure("E2", e.getClass().getSimpleName()));
        } catch (Exception e) {
            callback.onLoadError(e, failure("E1", e.getClass().getSimpleName()));
        }
    }

    /**
     * Builds the failure record the callback receives, pairing the stage with its reason.
     */
    private static com.zaltatro.framework.lyric.record.LyricFailureInfo failure(String type, String reason) {
        com.zaltatro.framework.lyric.record.LyricFailureInfo failure = new com.zaltatro.framework.lyric.record.LyricFailureInfo();
        failure.setErrorType(type);
        failure.setErrorReason(reason);
        return failure;
    }
}
