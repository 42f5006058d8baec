/*
 * Runnable that BackupRecoveryDialog.showWithTask posts to a worker thread each time the dialog is
 * shown; it writes 0 as the local recovery dialog state in CloudPlaylistPrefs.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery;

import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;

class DialogRefreshTask implements Runnable {
    final BackupRecoveryDialog dialog;

    DialogRefreshTask(BackupRecoveryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        CloudPlaylistPrefs.getInstance().setLocalRecoveryDialogState(0);
    }
}
