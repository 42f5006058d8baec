/*
 * Runs 3000 ms after DynamicSelectionDialog.onItemClicked stores a click made while the posting
 * config was loading.
 */
package com.zaltatro.android.musiccircle.widget;

import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import android.view.View;

class h$5 implements Runnable {
    final DynamicSelectionDialog dialog;

    h$5(DynamicSelectionDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        // Dispatches the waiting id only if the config is still loading; either way the spinner is
        // hidden and stopped.
        if(PostingConfManager.getInstance().isLoading())
            dialog.dispatchAction(dialog.pendingId.intValue());
        dialog.loadingContainer.setVisibility(View.GONE);
        dialog.loadingLayout.stopLoading();
    }
}
