package com.zaltatro.fanxing.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.shortvideo.entity.DKRecordDialogEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The short-video feature's switches. init() loads the short-video configuration once; the
 * switches read it, each off until the configuration turns it on. It is ready once that load has
 * come back.
 */
public class ShortVideoManager {

    private static final ShortVideoManager INSTANCE = new ShortVideoManager();

    /** Told once the short-video configuration has loaded. */
    public interface ShortVideoCallback {
        void onReady();
    }

    private boolean initialized;
    private volatile boolean ready;

    public static ShortVideoManager getInstance() {
        return INSTANCE;
    }

    private ShortVideoManager() {
    }

    public synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        ShortVideoConfig.initWithCallback(context.getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        });
    }

    /** Loads the configuration ahead of a short-video page, with the application's context. */
    public void prepare() {
        init(KGCommonApplication.getContext());
    }

    /** init() has run and the configuration request has come back. */
    public boolean isReady() {
        return ready;
    }

    /** Loads the configuration if needed, then tells the callback on the main thread. */
    public void open(Context context, final ShortVideoCallback callback) {
        init(context);
        ShortVideoConfig.initWithCallback(context.getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReady();
                        }
                    });
                }
            }
        });
    }

    /** The short-video app may be offered for download. */
    public boolean isDkEnabled() {
        return ShortVideoConfig.getBooleanOrFalse("shortvideo_dk_enable");
    }

    /** The short-video app may be downloaded quietly over Wi-Fi. */
    public boolean isAutoDownloadEnabled() {
        return ShortVideoConfig.getBooleanOrFalse("shortvideo_dk_auto_download_enable");
    }

    /** The player shows the entry that downloads the short-video app. */
    public boolean isDownloadEntryEnabled() {
        return isDkEnabled() && ShortVideoConfig.getBooleanOrFalse("shortvideo_dk_download_entry_enable");
    }

    /**
     * The texts of the dialog that invites the user to record with the short-video app, from the
     * setting shortvideo_record_dialog (a JSON object: title, content, ok_text, cancel_text, type);
     * the built-in texts where it names none.
     */
    public DKRecordDialogEntity getRecordDialogEntity() {
        JSONObject json;
        try {
            json = new JSONObject(ShortVideoConfig.getString("shortvideo_record_dialog", "{}"));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return new DKRecordDialogEntity(
                json.optString("title", "用短视频记录你的音乐时刻"),
                json.optString("content", "下载短视频应用，配上这首歌拍一段视频吧"),
                json.optString("ok_text", "去下载"),
                json.optString("cancel_text", "取消"),
                json.optInt("type", 0));
    }
}
