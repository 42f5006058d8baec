package com.zaltatro.android.mymusic.playlist.airec;

import com.zaltatro.android.common.utils.ActionSheetHelper;

/**
 * Runs once the insert animation of AiRecSongAdapter's row ends: plays the queued songs.
 */
class SelectAnimEndListener implements ActionSheetHelper.ActionSheetCallback {
    final SelectClickListener clickListener;

    SelectAnimEndListener(SelectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAnimationEnd() {
        clickListener.adapter.playSelectedSongs();
    }
}
