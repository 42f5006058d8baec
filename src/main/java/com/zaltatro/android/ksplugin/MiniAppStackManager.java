package com.zaltatro.android.ksplugin;

/**
 * Posted on the EventBus while the detection plugin downloads (PluginUtil): state 0 when the
 * download starts, 1 when it ended, completed or failed.
 */
public class MiniAppStackManager {
    public static final int STATE_STARTED = 0;
    public static final int STATE_ENDED = 1;

    private final int state;

    public MiniAppStackManager(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
