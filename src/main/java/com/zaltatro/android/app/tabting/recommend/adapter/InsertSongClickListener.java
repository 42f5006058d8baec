/*
 * Handles a tap on a row's audio icon. It reads the row position stored under the R.id.fp tag,
 * queues it in the adapter's selectedPositions, and starts an insert animation whose end callback
 * plays the queued songs. onClick reports to DataCollector first and ignores any error from it.
 */
package com.zaltatro.android.app.tabting.recommend.adapter;

import android.view.View;

import com.zaltatro.android.app.tabting.x.TabtingUtils;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.android.remix.R;

class InsertSongClickListener implements View.OnClickListener {
    final NewSongAdapter adapter;

    InsertSongClickListener(NewSongAdapter adapter) {
        this.adapter = adapter;
    }

    public void handleClick(View view) {
        if (view != null) {
            Integer playPosition = (Integer) view.getTag(R.id.fp);

            // Positions build up until an animation ends; playSelectedSongs then plays and clears
            // all of them, so taps made before the first callback fires are played together.
            adapter.selectedPositions.add(playPosition);

            if (adapter.fragment.isFromXTingMainFragment()) {
                TabtingUtils.onUserAction(3f);
            }

            ActionSheetHelper.animateInsertSong(adapter.context, view, new ActionSheetHelper.ActionSheetCallback() {
                @Override
                public void onAnimationEnd() {
                    // 动画结束后播放已选歌曲
                    adapter.playSelectedSongs();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().onClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }
}
