/*
 * Handles a row's next-play button: the position captured at bind time is queued in the adapter's
 * selectedPositions, a play-note animation runs from the tapped view, and when it ends the adapter
 * inserts the queued songs and redraws.
 */
package com.zaltatro.android.recentweek.adapter;

import android.view.View;

import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.common.datacollect.DataCollector;

class SelectClickListener implements View.OnClickListener {

    final int position;

    final RecentWeekRankListAdapter adapter;

    SelectClickListener(RecentWeekRankListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.a().a(view);
        } catch (Throwable e) {
        }
        addToSelection(view);
    }

    public void addToSelection(View view) {
        adapter.selectedPositions.add(Integer.valueOf(position));
        ActionSheetHelper.animateToPlayNote(adapter.context, view, new ActionSheetHelper.ActionSheetCallback() {
            @Override
            public void onAnimationEnd() {
                // Drains the whole queue, so a later callback may find it already empty.
                adapter.playSelected();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
