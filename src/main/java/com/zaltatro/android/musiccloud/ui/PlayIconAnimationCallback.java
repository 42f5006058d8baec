/*
 * Ends the play-icon insert animation by sending message 1 to the adapter's play handler, which
 * insert-plays the queued rows.
 */
package com.zaltatro.android.musiccloud.ui;

import com.zaltatro.android.common.utils.ActionSheetHelper;

class PlayIconAnimationCallback implements ActionSheetHelper.ActionSheetCallback {

    final PlayIconClickListener listener;

    PlayIconAnimationCallback(PlayIconClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd() {
        listener.outer.playHandler.sendEmptyMessage(1);
    }
}
