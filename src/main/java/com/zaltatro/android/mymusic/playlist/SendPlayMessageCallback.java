/*
 * Links the insert-song animation to playback: when the animation ends it posts an empty message 1
 * to the adapter's playHandler, which inserts all queued positions.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.common.utils.ActionSheetHelper;

class SendPlayMessageCallback implements ActionSheetHelper.ActionSheetCallback {
    final MultiSelectClickListener multiSelectListener;

    SendPlayMessageCallback(MultiSelectClickListener multiSelectClickListener) {
        this.multiSelectListener = multiSelectClickListener;
    }

    @Override
    public void onAnimationEnd() {
        multiSelectListener.adapter.playHandler.sendEmptyMessage(1);
    }
}
