/*
 * Handles taps on a row's insert-play icon. It appends the row position to the adapter's
 * pendingPositions and logs a trace event. It then starts the insert-song animation, whose end
 * callback posts message 1 to the adapter's playHandler so every queued position is inserted into
 * playback.
 */
package com.zaltatro.android.mymusic.playlist;

import android.view.View;

import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class MultiSelectClickListener implements View.OnClickListener {
    final PlaylistAdapter3 adapter;

    MultiSelectClickListener(PlaylistAdapter3 adapter) {
        this.adapter = adapter;
    }

    public void onInsetPlayClick(final View v) {
        // The icon must carry its row position as an Integer tag under R.id.fp.
        Integer pos = (Integer) v.getTag(R.id.fp);
        // Positions pile up until playHandler drains and clears the list, so taps made before an
        // animation ends are inserted together; tapping one row twice queues it twice.
        adapter.pendingPositions.add(pos);

        BackgroundServiceUtil.trace(new EasyTraceTask(adapter.context9, EasyTraceEvent.INSERT_PLAY_CLICK).setChannel(9));

        ActionSheetHelper.animateInsertSong(adapter.context9, v, new SendPlayMessageCallback(this));
    }

    @Override
    public void onClick(View v) {
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().onClick(v);
        } catch (Throwable e) {

        }
        onInsetPlayClick(v);
    }
}
