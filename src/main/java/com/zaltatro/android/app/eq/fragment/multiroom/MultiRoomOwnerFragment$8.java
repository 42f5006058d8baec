/*
 * Click handler for the playlist dialog's clear control. It records the click and a CLEAR_PLAYLIST
 * statistic, then hands MultiRoomOwnerFragment$8$1 to the background executor. Finally it empties
 * the fragment's playlist adapter and refreshes the count line, so the dialog switches to its
 * empty view.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.view.View;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class MultiRoomOwnerFragment$8 implements View.OnClickListener {
    final MultiRoomOwnerFragment this$0;

    MultiRoomOwnerFragment$8(MultiRoomOwnerFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getClickCollector().trackClick(v);
        } catch (Throwable ignored) {
        }
        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.CLEAR_PLAYLIST));
        BackgroundExecutor.getInstance().execute(new MultiRoomOwnerFragment$8$1(this));
        // The adapter is emptied at once on the main thread, without waiting for the background
        // task, and updatePlaylistCount then reads the new size of 0.
        this.this$0.playlistAdapter.clearTracks();
        this.this$0.updatePlaylistCount(this.this$0.playlistAdapter.getCount());
    }
}
