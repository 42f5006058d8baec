/*
 * Handles a row's play-icon tap by queueing the row's data index on the adapter and starting the
 * insert animation, whose end callback triggers playback of the queue.
 */
package com.zaltatro.android.musiccloud.ui;

import android.view.View;

import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

class PlayIconClickListener implements View.OnClickListener {

    final MusicCloudListAdapter4 outer;

    PlayIconClickListener(MusicCloudListAdapter4 outer) {
        this.outer = outer;
    }

    public void onPlayClick(View view) {
        Integer dataIndex = (Integer) view.getTag(R.id.fp);
        // The index comes from the view's R.id.fp tag and is queued before the animation starts,
        // so the handler finds it when the animation ends.
        outer.pendingPositions.add(dataIndex);
        ActionSheetHelper.animateInsertSong(outer.context4, view, new PlayIconAnimationCallback(this));
    }

    @Override
    public void onClick(View view) {
        try {
            // Tracking errors are swallowed so the tap still queues the song.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onPlayClick(view);
    }
}
