/*
 * Lets only one plugin download start at a time. startDownload sets a lock-guarded flag, or
 * returns early if it is already set, and reset clears it when the download ends.
 */
package com.zaltatro.android.app.miniapp.main.page.game.control;

import com.zaltatro.android.support.plugin.PluginManager;

/**
 * 描述：下载守卫
 */
class DownloadGuard {
    private boolean downloading = false;
    private final Object lock = new Object();

    boolean isDownloading() {
        synchronized (lock) {
            return downloading;
        }
    }

    void reset() {
        synchronized (lock) {
            downloading = false;
        }
    }

    void startDownload(net.wequick.small.g_2 plugin, net.wequick.small.a.e_2.a_2 listener) {
        synchronized (lock) {
            if (downloading) return;
            downloading = true;
        }
        PluginManager.getInstance().download(plugin, listener);
    }
}
