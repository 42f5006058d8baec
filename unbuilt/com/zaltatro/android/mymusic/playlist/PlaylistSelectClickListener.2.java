package com.zaltatro.android.mymusic.playlist;

import android.view.View;

import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class PlaylistSelectClickListener implements View.OnClickListener {
    final PlaylistSongAdapter2 adapter;

    PlaylistSelectClickListener(PlaylistSongAdapter2 adapter) {
        this.adapter = adapter;
    }

    /**
     * The row position must be stored under tag R.id.fp. Positions accumulate in pendingPositions
     * until an insert animation finishes. The handler then inserts them all and clears the list.
     */
    public void handleClick(View view) {
        // Handle item click
        Integer position = (Integer) view.getTag(R.id.fp);
        adapter.pendingPositions.add(position);
        BackgroundServiceUtil.trace(new EasyTraceTask(adapter.context, EasyTraceEvent.CLICK_INSERT_PLAY).setSource(adapter.sourceTag));
        ActionSheetHelper.animateInsertSong(adapter.context, view, new PlaylistSelectCallback(this));
    }

    @Override
    public void onClick(View view) {
        // Collection failures are swallowed so the insert still proceeds.
        try {
            DataCollector.getInstance().onClick(view);
        } catch (Throwable throwable) {
        }
        handleClick(view);
    }
}
