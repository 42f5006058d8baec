/*
 * Handles taps on the MV card's favorite button through a TabtingMvViewHolder, reading and writing
 * that holder's roomItem, cardData and like views. After tracking the click, it stops if there is
 * no network or the user is not logged in. Otherwise it sends a like request on a background
 * thread. Without waiting for that result, it flips the local favorite flag and count, refreshes
 * the views and posts an MvFavoriteEvent.
 */
package com.zaltatro.android.app.tabting.holder;

import android.view.View;

import com.zaltatro.android.app.player.comment.data.CommentViewUtils;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.mv.comment.protocol.LikeCommentRequest;
import com.zaltatro.android.mv.event.MvFavoriteEvent;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

class FavoriteClickListener implements View.OnClickListener {
    final TabtingMvViewHolder holder;

    FavoriteClickListener(TabtingMvViewHolder holder) {
        this.holder = holder;
    }

    public void handleClick(View view) {
        holder.cardData.clickId = holder.roomItem.getMvId();
        TingTrackUtils.trackClick(holder.cardData, holder.statEnabled?"":"", "");
        // Called before the network and login early returns, so it runs for every tap, including
        // rejected ones.
        DisplayUtils.disableTemporarily(view, 500);
        if (!MusicStoreUtils.checkNetwork(holder.context)) {
            return;
        }
        if (!holder.checkLogin()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LikeCommentRequest request = new LikeCommentRequest(String.valueOf(holder.roomItem.getMvId()), "");
                // Runs off the main thread; only a status of 1 triggers the report, and the view
                // updates below never depend on this result.
                CommentResult res = request.execute(new CommentResult());
                if (res != null && res.status == 1) {
                    VideoFullPlayMatcher.report(4, (int) holder.roomItem.getMvId(), holder.roomItem.getOwnerId(), holder.fragment.getSourcePath());
                }
            }
        });

        // The toggle is applied locally at once: a favorited item with count 12 becomes
        // unfavorited with 11, and an unfavorited one with 12 becomes favorited with 13.
        int mvFavCount = holder.roomItem.getFavoriteCount();
        if (holder.roomItem.isFavorite()) {
            holder.roomItem.setFavorite(0);
            holder.roomItem.setCollectionTotal(--mvFavCount);
            holder.likeCountText.setText(holder.formatCount(mvFavCount));

        } else {
            holder.roomItem.setFavorite(1);
            holder.roomItem.setCollectionTotal(++mvFavCount);
            holder.likeCountText.setText(holder.formatCount(mvFavCount));
        }

        holder.likeCountText.setActivated(holder.roomItem.isFavorite());
        holder.likeIcon.setActivated(holder.roomItem.isFavorite());

        CommentViewUtils.scaleIcon(holder.likeIcon); // 缩放图标

        // The long array carries the new favorite flag as 1 or 0, followed by the favorite count.
        EventBus.getDefault().post(new MvFavoriteEvent(holder.roomItem.getMvId(), new long[]{holder.roomItem.isFavorite() ? 1 : 0, holder.roomItem.getFavoriteCount()}));
    }

    @Override
    public void onClick(View view) {
        // Any failure in the data collector is swallowed so the favorite logic still runs.
        try {
            DataCollector.getInstance().onViewClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }
}
