/*
 * Main-thread follow-up after an MV download is deleted: sends the remove_from_download_manager
 * broadcast, then triggers DownloadRefresher's refresh.
 */
package com.zaltatro.android.download;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;

class DownloadedMVFragment$7$1$1 implements Runnable {
    final DownloadedMVFragment$7$1 this$2;

    DownloadedMVFragment$7$1$1(DownloadedMVFragment$7$1 downloadedMVFragment$7$1) {
        this.this$2 = downloadedMVFragment$7$1;
    }

    @Override
    public void run() {
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.remove_from_download_manager"));
        DownloadRefresher.getInstance().refresh();
    }
}
