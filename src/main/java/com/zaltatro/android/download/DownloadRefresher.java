package com.zaltatro.android.download;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.download.event.DownloadEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells the pages that show downloaded songs and MVs that the download store changed, so that they
 * reload it (they listen for DownloadEvent). Requests made in quick succession, as when many files
 * are deleted or finish at once, are merged into one event; notifyChanged sends a pending one at once.
 */
public class DownloadRefresher {
    private static final long MERGE_DELAY_MS = 300;
    private static volatile DownloadRefresher instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pending;
    private final Runnable post = new Runnable() {
        @Override
        public void run() {
            synchronized (DownloadRefresher.this) {
                pending = false;
            }
            EventBus.getDefault().post(new DownloadEvent());
        }
    };

    public static DownloadRefresher getInstance() {
        if (instance == null) {
            synchronized (DownloadRefresher.class) {
                if (instance == null) {
                    instance = new DownloadRefresher();
                }
            }
        }
        return instance;
    }

    /** Short name of getInstance. */
    public static DownloadRefresher a() {
        return getInstance();
    }

    /** Asks the download pages to reload; merged with other requests made within a short time. */
    public void refresh() {
        synchronized (this) {
            if (pending) {
                return;
            }
            pending = true;
        }
        handler.postDelayed(post, MERGE_DELAY_MS);
    }

    /** Short name of refresh. */
    public void b() {
        refresh();
    }

    /** Sends a pending reload request now instead of after the merge delay. */
    public void notifyChanged() {
        synchronized (this) {
            if (!pending) {
                return;
            }
        }
        handler.removeCallbacks(post);
        handler.post(post);
    }
}
