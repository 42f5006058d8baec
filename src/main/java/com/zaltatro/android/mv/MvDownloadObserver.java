package com.zaltatro.android.mv;

import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

/**
 * The MV page's listener on the file manager's downloads: it hands each job's progress and change
 * of state on to the listener set on it, and drops them while none is set.
 */
public class MvDownloadObserver extends DownloadListenerHolder.DownloadListener2 {

    /** Hears the downloads' progress and changes of state. */
    public interface Listener {
        void onProgressChanged(long fileHolderType, KGDownloadingInfo info);

        void onStateChanged(long fileHolderType, KGDownloadingInfo info, int state);
    }

    private volatile Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(long jobId, KGDownloadingInfo info) {
        Listener l = listener;
        if (l != null) {
            l.onProgressChanged(jobId, info);
        }
    }

    @Override
    public void onStateChanged(long jobId, KGDownloadingInfo info, int errorCode) {
        Listener l = listener;
        if (l != null) {
            l.onStateChanged(jobId, info, errorCode);
        }
    }
}
