package com.zaltatro.android.kuqun.player;

/**
 * Keeps the kuqun engine that the loader has made, so that the service and the static calls of
 * KuqunPlayer see the same one.
 */
public class KuqunPlayerManager {

    private static final KuqunPlayerManager INSTANCE = new KuqunPlayerManager();

    private volatile KuqunPlayer player;

    public static KuqunPlayerManager getInstance() {
        return INSTANCE;
    }

    public KuqunPlayer getPlayer() {
        return player;
    }

    public void setPlayer(KuqunPlayer player) {
        this.player = player;
    }
}
