/*
 * When the insert-song animation ends, sends message 1 to the adapter's refreshHandler, which then
 * drains the queued play-icon positions.
 */
package com.zaltatro.framework.musicfees.ui.assetrec;

import com.zaltatro.android.common.utils.ActionSheetHelper;

class PlayIconCallback implements ActionSheetHelper.ActionSheetCallback {
    final PlayIconClickListener owner;
    PlayIconCallback(PlayIconClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd() {
        owner.adapter.refreshHandler.sendEmptyMessage(1);
    }
}
