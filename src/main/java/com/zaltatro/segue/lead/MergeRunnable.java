/*
 * Runs off the main thread to move the segue recording to its path with the protocol token
 * appended, then hands the move status to MergeResultRunnable on the main thread.
 */
package com.zaltatro.segue.lead;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.protocol.common.ProtocolHelper;

class MergeRunnable implements Runnable {

    final SegueRecordDelegate owner;

    MergeRunnable(SegueRecordDelegate segueRecordDelegate) {
        owner = segueRecordDelegate;
    }

    @Override
    public void run() {
        String newName = KtvConstants.segueFilePath + ProtocolHelper.getToken();
        int res = FileUtils2.moveFile(KtvConstants.segueFilePath, newName);

        ThreadUtils.runOnMainThread(new MergeResultRunnable(this, res));
    }
}
