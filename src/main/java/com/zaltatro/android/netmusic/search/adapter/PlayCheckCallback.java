/*
 * Once the insert animation ends, sends message 1 with the row position to the adapter's
 * playHandler, which plays that row's song.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.os.Message;

import com.zaltatro.android.common.utils.ActionSheetHelper;

class PlayCheckCallback implements ActionSheetHelper.ActionSheetCallback {

    final MoreClickListener moreClickListener;
    final int position;

    PlayCheckCallback(MoreClickListener moreClickListener, int position){
        this.moreClickListener = moreClickListener;
        this.position = position;
    }

    @Override
    public void onAnimationEnd() {
        // Message.obtain takes a message from Android's pool instead of allocating a new one.
        Message message = Message.obtain();
        message.obj = position;
        message.what = 1;
        LyricSearchAdapter.playHandlerOf(moreClickListener.adapter).sendMessage(message);
    }
}
