/*
 * Holds per-task settings with fixed defaults; priority and enabled are the only fields with
 * getters.
 */
package com.zaltatro.common.filemanager.downloadengine.d;

public class TaskOptions {

    /**
     * Defaults are -1 for priority and false for enabled, so a fresh object reports priority -1
     * and disabled.
     */
    private int priority = -1;
    private int maxRetries = 3;
    private boolean enabled = false;
    private boolean paused = false;
    private String tag = "";
    private int attempts = 0;
    private String path = "";
    private String label = "";
    private String name = "";

    public int getPriority() {

        return priority;
    }


    public boolean isEnabled() {

        return enabled;
    }
}
