/*
 * Handles a row's select button: tracks the click, queues the row position in the adapter for
 * batch insertion, starts the insert animation whose end triggers that insertion, and reports an
 * insert-play statistic for rows that exist.
 */
package com.zaltatro.android.audiobook;

import android.view.View;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

class SongSelectClickListener implements View.OnClickListener {

    final AbstractSongListAdapter adapter;
    SongSelectClickListener(AbstractSongListAdapter a){
        adapter = a;
    }

    public void onSelectClick(View v) {
        // The position comes from the view's keyed tag R.id.fp, not the plain tag the more button
        // uses.
        Integer pos = (Integer)v.getTag(R.id.fp);
        adapter.pendingPositions.add(pos);
        ActionSheetHelper.insertSongAnimation(adapter.context, v, new SongSelectCallback(this), false);
        // The position is queued even when out of range; the statistic is sent only for existing
        // rows, and batchPlayHandler skips the rest.
        if (pos.intValue() >= 0 && pos < adapter.getDatas().size()) {
            KGSong song = (KGSong)adapter.getDatas().get(pos);
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.INSERT_PLAY_CLICK).setIvar1(String.valueOf(song.getMixId())).setFo(song.getFo()));
        }

    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the selection still goes ahead.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onSelectClick(v);
    }


}
