/*
 * Error step of the favourite chain. It ignores every Throwable, so a failed lookup changes
 * nothing on screen.
 */
package com.zaltatro.android.download;

import rx.functions.Action1;

class DownloadManagerFragment$36$2 implements Action1<Throwable> {
    final DownloadManagerFragment$36 this$1;

    DownloadManagerFragment$36$2(DownloadManagerFragment$36 outer) {
        this.this$1 = outer;
    }

    @Override
    public void call(Throwable th) {
    }
}
