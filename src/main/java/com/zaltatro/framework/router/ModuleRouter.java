package com.zaltatro.framework.router;

import com.zaltatro.android.kuqun.player.KuqunPlayerEngine;
import com.zaltatro.framework.loader.KuqunPlayerLoader;
import com.zaltatro.framework.loader.PlayerStateCallback;

/**
 * Hands out the objects of modules that load on demand, such as the kuqun player.
 */
public class ModuleRouter {

    private static final ModuleRouter INSTANCE = new ModuleRouter();

    public static ModuleRouter getInstance() {
        return INSTANCE;
    }

    /** Loads the kuqun player (once) and hands it to callback. */
    public void fetchKuqunPlayer(final RouterCallback callback) {
        KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {
            @Override
            public void onSuccess(KuqunPlayerEngine player) {
                callback.onSuccess(player);
            }

            @Override
            public void onFail(Object errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }
}
