/*
 * Action sheet callback that, once the sheet's animation ends, asks the enclosing fragment this$0
 * to play tasks, passing null as the argument.
 */
package com.zaltatro.android.download.downloaded;

import com.zaltatro.android.common.utils.ActionSheetHelper;

class DownloadedManagerFragment$21 implements ActionSheetHelper.ActionSheetCallback {
    final DownloadedManagerFragment this$0;

    DownloadedManagerFragment$21(DownloadedManagerFragment downloadedmanagerfragment) {
        this$0 = downloadedmanagerfragment;
    }

    @Override
    public void onAnimationEnd() {
        this$0.playTasks(null);
    }
}
