package com.zaltatro.android.netmusic.bills.songlist;

import com.zaltatro.android.common.widget.FavImageView;

/**
 * Runs on the favourite button once the click animation has had its delay: the button's alpha
 * follows its favourite state again, full when marked and 0.65 when not, as the row binding sets it.
 */
class FavoriteClickDelayedTask implements Runnable {
    final FavoriteClickListener this$1;

    FavoriteClickDelayedTask(FavoriteClickListener listener) {
        this.this$1 = listener;
    }

    @Override
    public void run() {
        FavImageView button = this.this$1.val$vh.favButton;
        button.setAlpha(button.hasFav ? 1.0f : 0.65f);
    }
}
