package com.zaltatro.common.scene;

import android.content.Context;

/**
 * The scene the app is in: a page that starts one (such as the computer transfer) enters it, and
 * resets it when the scene could not start or has ended.
 */
public class SceneManager {

    private static volatile SceneManager instance;

    private volatile SceneType current;

    private SceneManager() {
    }

    public static SceneManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SceneManager.class) {
                if (instance == null) {
                    instance = new SceneManager();
                }
            }
        }
        return instance;
    }

    public void enter(SceneType scene) {
        current = scene;
    }

    /** Leaves the scene the app was in. */
    public void reset() {
        current = null;
    }
}
