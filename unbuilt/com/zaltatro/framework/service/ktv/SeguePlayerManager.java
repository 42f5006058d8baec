package com.zaltatro.framework.service.ktv;

import com.zaltatro.ktv.android.common.helper.KtvLogger;

public class SeguePlayerManager extends KtvBasePlayerManager {
    private static volatile SeguePlayerManager instance;
    private final String tag;

    private SeguePlayerManager() {
        this.tag = "SeguePlayerManager: " + hashCode();
    }

    /**
     * Double-checked locking; instance is volatile so other threads see a fully built object.
     */
    public static SeguePlayerManager getInstance() {
        if (instance == null) {
            synchronized (SeguePlayerManager.class) {
                if (instance == null) {
                    instance = new SeguePlayerManager();
                    KtvLogger.debug("SeguePlayerManager", "getInstance =" + instance.hashCode());
                }
            }
        }
        return instance;
    }

    /**
     * Clears the singleton only when it is this object, so the next getInstance builds a new one.
     */
    @Override
    public void release() {
        super.release();
        if (instance != null && instance == this) {
            instance = null;
        }
    }
}
