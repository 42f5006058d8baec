package com.zaltatro.framework.loader;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerEngine;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;

/**
 * Loads the kuqun engine on demand and hands it to the callback on the main thread, after the
 * caller has returned. The engine is made once and kept by KuqunPlayerManager until
 * KuqunPlayer.clear() drops it; while kuqun playback is switched off the load fails.
 */
public class KuqunPlayerLoader {

    /** The error handed to onFail while kuqun playback is switched off. */
    public static final int ERROR_DISABLED = 1;

    private static final KuqunPlayerLoader INSTANCE = new KuqunPlayerLoader();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static KuqunPlayerLoader getInstance() {
        return INSTANCE;
    }

    public void load(final PlayerStateCallback<KuqunPlayerEngine> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!KuqunPlayer.isEnabled()) {
                    if (callback != null) {
                        callback.onFail(ERROR_DISABLED);
                    }
                    return;
                }
                KuqunPlayerEngine engine;
                synchronized (KuqunPlayerLoader.this) {
                    KuqunPlayer current = KuqunPlayerManager.getInstance().getPlayer();
                    if (current instanceof KuqunPlayerEngine) {
                        engine = (KuqunPlayerEngine) current;
                    } else {
                        engine = new KuqunPlayerEngine();
                        KuqunPlayerManager.getInstance().setPlayer(engine);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(engine);
                }
            }
        });
    }
}
