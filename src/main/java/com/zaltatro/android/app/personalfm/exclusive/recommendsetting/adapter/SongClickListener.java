/*
 * Handles clicks on the three clickable parts of a SongRecommendAdapter row (ftg, add and iq0),
 * each tagged by getView with its row position. It looks up the item at that position and runs
 * AddSongAction or RemoveSongAction depending on the item's status, then redraws the adapter.
 * Click tracking through DataCollector runs first, and any Throwable it throws is swallowed so the
 * click is still handled.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.view.View;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import rx.Observable;
import rx.schedulers.Schedulers;

class SongClickListener implements View.OnClickListener {
    final SongRecommendAdapter adapter;

    SongClickListener(SongRecommendAdapter adapter) {
        this.adapter = adapter;
    }

    public void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.ftg || id == com.zaltatro.common.R.id.add || id == R.id.iq0) {
            // The tag is the Integer position set by SongRecommendAdapter.getView on each of the
            // three views.
            Integer position = (Integer) view.getTag();

            ItemContracts.SongRecommendItem item = this.adapter.getItem(position);
            // Status 1024 adds the song and 1025 removes it, both on the calling thread. Any other
            // status returns without refreshing.
            switch (item.getStatus()) {
                case 1024:
                    // Schedulers.immediate runs the subscription before subscribe returns, so the
                    // action has finished when notifyDataSetChanged is reached.
                    Observable.just(item).subscribeOn(Schedulers.immediate())
                            .subscribe(new AddSongAction(this, view, item));
                    break;
                case 1025:
                    Observable.just(item).subscribeOn(Schedulers.immediate())
                            .subscribe(new RemoveSongAction(this, item, view));
                    break;
                default:
                    return;
            }


            // Runs after the status change has completed on the calling thread.
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {

        }
        handleClick(v);
    }
}
