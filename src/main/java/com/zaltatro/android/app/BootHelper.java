package com.zaltatro.android.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The main activity's link to the playback service for kuqun streams: one callback per activity
 * that tells the activity's handler when a stream starts (message 60) and ends (message 61), and
 * the queue reload that a broadcast asks for.
 */
public class BootHelper {
    /** A kuqun stream started: the playing bar shows it. */
    public static final int MSG_KUQUN_START = 60;
    /** A kuqun stream ended: the playing bar clears it. */
    public static final int MSG_KUQUN_END = 61;

    private final Activity activity;
    private KuqunPlayerCallback callback;
    private volatile Handler handler;

    public BootHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity's callback, the same object on every call so that it can be unregistered;
     * radio tells its type when it is first made (1: radio, 0: songs).
     */
    public synchronized KuqunPlayerCallback getKuqunPlayCallback(Context context, Handler handler, boolean radio) {
        this.handler = handler;
        if (callback == null) {
            callback = new KuqunPlayerCallback(radio ? 1 : 0) {
                @Override
                public void onVoicePlayStart(String url, boolean playing) {
                    send(MSG_KUQUN_START);
                }

                @Override
                public void onVoicePlayEnd(String url, int resultCode, boolean playing, int value) {
                    send(MSG_KUQUN_END);
                }
            };
        }
        return callback;
    }

    public KuqunPlayerCallback createPlayCallback(Context context, Handler handler, boolean radio) {
        return getKuqunPlayCallback(context, handler, radio);
    }

    private void send(int what) {
        Handler h = handler;
        if (h != null && !activity.isFinishing()) {
            h.sendEmptyMessage(what);
        }
    }

    public void reloadQueue() {
        PlaybackServiceUtil.reloadQueue();
    }
}
