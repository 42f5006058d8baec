/*
 * Handles a tap on a row's inset play icon. It stores the row position, read from the view's
 * R.id.fp tag, in the adapter's pendingPositions and logs a trace event. It then starts the insert
 * animation, whose end listener asks the adapter's handler to play the queued positions.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.singlesong;

import android.view.View;

import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class ClickAndAnimateListener implements View.OnClickListener {
    final RankingSongAdapter adapter;

    ClickAndAnimateListener(RankingSongAdapter adapter) {
        this.adapter = adapter;
    }

    public void onAddPendingClick(View view) {
        Integer position = (Integer) view.getTag(R.id.fp);
        // Positions accumulate until the handler plays and clears them, so a position tapped twice
        // before then is queued, and played, twice.
        adapter.pendingPositions.add(position);
        BackgroundServiceUtil.trace(new EasyTraceTask(adapter.context, EasyTraceEvent.INSERT_PLAY_CLICK).setSource(adapter.sourcePath));
        ActionSheetHelper.animateInsertSong(adapter.context, view, new PendingAnimationEndListener(this));
    }

    @Override
    public void onClick(View view) {
        try {
            // Tracking errors are swallowed so a failure there cannot stop the tap from queuing
            // the song.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onAddPendingClick(view);
    }
}
