package com.zaltatro.android.kuqun.player;

/**
 * Events of the kuqun player that the playback service listens to.
 */
public class KuqunPlayerEvents {

    /** Told of each state that the kuqun player is set to. */
    public interface KuqunPlayerCallback {
        default void onStateChanged(int state) {
        }
    }
}
