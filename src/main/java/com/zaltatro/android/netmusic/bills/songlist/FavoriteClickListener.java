/*
 * Handles a tap on a song row's favourite button: it reports the click, schedules a
 * FavoriteClickDelayedTask on that row's button, and passes the song and the tapped view to the
 * adapter's addToFavorite.
 */
package com.zaltatro.android.netmusic.bills.songlist;

import android.view.View;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.common.datacollect.DataCollector;

class FavoriteClickListener implements View.OnClickListener {
    final SongListAdapter this$0;
    final SongListAdapter.ViewHolder val$vh;
    final KGSong val$song;

    FavoriteClickListener(SongListAdapter this$0, SongListAdapter.ViewHolder viewHolder, KGSong kGSong) {
        this.this$0 = this$0;
        this.val$vh = viewHolder;
        this.val$song = kGSong;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        try {
            // Reporting is wrapped so that a failure in the collector can never stop the favourite
            // action below.
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable th) {
        }
        handleClick(v);
    }

    public void handleClick(View view) {
        // The delay is the adapter's animDelay in milliseconds, which is 600 unless setAnimDelay
        // changed it. Both run on the main thread, so the task fires only after addToFavorite has
        // returned.
        this.val$vh.favButton.postDelayed(new FavoriteClickDelayedTask(this), (long) this.this$0.animDelay);
        this.this$0.addToFavorite(this.val$song, (ScaleAnimatorImageView) view);
    }
}
