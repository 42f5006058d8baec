/*
 * When the insert animation ends, sends message 1 to the adapter's batchPlayHandler so the queued
 * positions get inserted into playback.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.common.utils.ActionSheetHelper;

class SongSelectCallback implements ActionSheetHelper.ActionSheetCallback{

    final SongSelectClickListener clickListener;

    SongSelectCallback(SongSelectClickListener listener){
        clickListener = listener;
    }

    @Override
    public void onAnimationEnd() {
        clickListener.adapter.batchPlayHandler.sendEmptyMessage(1);
    }

}
