/*
 * Handles taps on a row's insert-play icon for whichever of two adapters the constructor received;
 * the other adapter field stays null, and onClick picks the path by checking adapter2. The row
 * position is read from the view's R.id.fp tag and queued in that adapter's pendingPositions, a
 * trace event is sent, and an insert animation runs. For PlaylistSongAdapter the end of the
 * animation sends message 1 to the adapter's uiHandler, which plays every queued position.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.view.View;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;


class PlaylistSelectClickListener implements View.OnClickListener {

    final PlaylistSongAdapter adapter;
    final PlaylistSongAdapter2 adapter2;

    PlaylistSelectClickListener(PlaylistSongAdapter adapter) {
        this.adapter = adapter;
        this.adapter2 = null;
    }

    public void onSelectClick(View l) {
        final int position = (Integer) l.getTag(R.id.fp);

        adapter.pendingPositions.add(position);

        // An out-of-range position gives no entity, which counts as not free-listen, so the
        // animation is passed true.
        KGMusicForUI entity = position >= 0 && position < adapter.getDatas()
                .size() ? adapter.getDatas().get(position) : null;

        boolean freeListen = entity == null ? false : PurchaseUtils.isAutoBuyType(entity.getFeeType());

        BackgroundServiceUtil.trace(new EasyTraceTask(adapter.context, EasyTraceEvent.INSERT_PLAY_CLICK).setSource(adapter.sourceTag));

        // 添加点击播放的动画效果
        ActionSheetHelper.insertSongAnimation(adapter.context, l, new ActionSheetHelper.ActionSheetCallback() {

            @Override
            public void onAnimationEnd() {

                adapter.uiHandler.obtainMessage(1).sendToTarget();
            }

        }, !freeListen);
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking failures are swallowed so the click is still handled.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        if (adapter2 != null) {
            handleClick(v);
        } else {
            onSelectClick(v);
        }
    }

    PlaylistSelectClickListener(PlaylistSongAdapter2 adapter) {
        this.adapter = null;
        this.adapter2 = adapter;
    }

    public void handleClick(View view) {
        // Handle item click
        Integer position = (Integer) view.getTag(R.id.fp);
        adapter2.pendingPositions.add(position);
        BackgroundServiceUtil.trace(new EasyTraceTask(adapter2.context, EasyTraceEvent.CLICK_INSERT_PLAY).setSource(adapter2.sourceTag));
        ActionSheetHelper.animateInsertSong(adapter2.context, view, new PlaylistSelectCallback(this));
    }
}
