package com.zaltatro.android.app.fanxing.live.head;

/**
 * The live tab's head area as the main screen holds it: the classify guide listens to room stays
 * while the main screen lives, and stops, with its countdown, when the main screen goes.
 */
public class LiveHeadManager {
    private static final LiveHeadManager instance = new LiveHeadManager();

    public static LiveHeadManager getInstance() {
        return instance;
    }

    public void release() {
        ClassifyAlertManager manager = ClassifyAlertManager.getInstance();
        manager.toggleTimer("release", false);
        manager.unregister();
    }
}
