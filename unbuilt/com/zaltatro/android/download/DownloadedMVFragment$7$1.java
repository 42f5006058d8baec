/*
 * Deletes one MV download while holding the task object's lock. It removes the database row keyed
 * by source URL and calls access$14500 on the outer fragment with true and false. It then looks up
 * a KGDownloadingInfo by the task's total size through access$29200. When one is found, it deletes
 * it from DownloadManager2 and reports its key to PlayerStateCallback. Finally it hands the
 * broadcast and refresh to the UI thread and logs how long each phase took.
 */
package com.zaltatro.android.download;

import com.zaltatro.android.download.state.PlayerStateCallback;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;

class DownloadedMVFragment$7$1 implements Runnable {
    final DownloadedMVFragment$7 this$1;

    DownloadedMVFragment$7$1(DownloadedMVFragment$7 downloadedMVFragment$7) {
        this.this$1 = downloadedMVFragment$7;
    }

    @Override
    public void run() {
        // Locking on the task stops two deletes of the same task from interleaving.
        synchronized (this.this$1.val$task) {
            long currentTimeMillis = System.currentTimeMillis();
            DownloadTaskDao.deleteDownloadByKey(this.this$1.val$task.getSourceUrl());
            DownloadedMVFragment.access$14500(this.this$1.this$0, true, false);
            long currentTimeMillis2 = System.currentTimeMillis();
            DebugLog.info("DownloadManagerFragment", "delete db time :" + (currentTimeMillis2 - currentTimeMillis));
            KGDownloadingInfo downloadingInfo = DownloadedMVFragment.access$29200(this.this$1.this$0, this.this$1.val$task.getTotalSize());
            // With no matching entry, only the database row is removed.
            if (downloadingInfo != null) {
                DownloadManager2.deleteDownload(downloadingInfo.getKey());
                PlayerStateCallback.onDownloadRemoved(downloadingInfo.getKey());
            }
            DebugLog.info("DownloadManagerFragment", "delete fm time :" + (System.currentTimeMillis() - currentTimeMillis2));
            this.this$1.this$0.runOnUiThread(new DownloadedMVFragment$7$1$1(this));
            long currentTimeMillis3 = System.currentTimeMillis();
            // The total time is logged only when DebugLog.DEBUG is set, unlike the two phase
            // timings.
            if (DebugLog.DEBUG) {
                DebugLog.info("DownloadManagerFragment", "delete time :" + (currentTimeMillis3 - currentTimeMillis));
            }
        }
    }
}
