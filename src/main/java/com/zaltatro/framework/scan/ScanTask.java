package com.zaltatro.framework.scan;

import android.os.FileObserver;

/**
 * Watches one folder while started (startWatching): a file that is written, moved in, moved out
 * or deleted there tells the callback that the folder changed.
 */
public class ScanTask extends FileObserver {

    /** Told which watched folder changed. */
    public interface ScanCallback {
        void onPathChanged(String path);
    }

    private final String path;
    private final ScanCallback callback;

    public ScanTask(String path, ScanCallback callback) {
        super(path, CLOSE_WRITE | MOVED_TO | MOVED_FROM | DELETE);
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onEvent(int event, String file) {
        if (callback != null) {
            callback.onPathChanged(path);
        }
    }
}
