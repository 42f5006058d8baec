/*
 * When the action-sheet animation ends, sends message 1 to the adapter's handler, which plays the
 * queued insert positions, then notifies the adapter's optional callback through onInsertPlay.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.common.utils.ActionSheetHelper;

class PlaylistSelectCallback implements ActionSheetHelper.ActionSheetCallback {
    final PlaylistSelectClickListener listener;

    PlaylistSelectCallback(PlaylistSelectClickListener l) {
        this.listener = l;
    }

    @Override
    public void onAnimationEnd() {
        listener.adapter2.handler.sendEmptyMessage(1);
        if (listener.adapter2.callback != null) {
            listener.adapter2.callback.onInsertPlay();
        }
    }
}
