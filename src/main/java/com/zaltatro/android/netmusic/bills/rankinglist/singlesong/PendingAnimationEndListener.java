/*
 * Runs when the insert animation ends: it asks the adapter's handler to play the queued positions,
 * then notifies the adapter's finish listener if one is set.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.singlesong;

import com.zaltatro.android.common.utils.ActionSheetHelper;

class PendingAnimationEndListener implements ActionSheetHelper.ActionSheetCallback {
    final ClickAndAnimateListener clickListener;

    PendingAnimationEndListener(ClickAndAnimateListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAnimationEnd() {
        // message 1 plays the songs at the pending positions
        clickListener.adapter.handler.sendEmptyMessage(1);

        // The callback is optional, so a null listener skips only the notification, not playback.
        if (clickListener.adapter.callback != null) {
            clickListener.adapter.callback.onFinished();
        }
    }
}
