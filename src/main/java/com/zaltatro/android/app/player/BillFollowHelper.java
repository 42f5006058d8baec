package com.zaltatro.android.app.player;

import android.content.Context;

import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.follow.entity.FollowResult;
import com.zaltatro.framework.netmusic.bills.singerfollow.FollowSinger;
import com.zaltatro.framework.netmusic.bills.singerfollow.UnfollowSinger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Follows or unfollows the playing song's author from the player page: the request goes out off
 * the main thread and its answer comes back to the BillCallback on the main thread.
 */
public class BillFollowHelper {

    /** Hears the answer of one follow or unfollow request. */
    public interface BillCallback {
        void onBillResult(FollowResult result);
    }

    private final Context context;

    public BillFollowHelper(Context context) {
        this.context = context;
    }

    public void follow(final int authorId, BillCallback callback) {
        send(authorId, true, callback);
    }

    public void unfollow(final int authorId, BillCallback callback) {
        send(authorId, false, callback);
    }

    private void send(final int authorId, final boolean follow, final BillCallback callback) {
        Observable.fromCallable(() -> {
            FollowResult2 answer = follow ? new FollowSinger(context).followSinger(authorId)
                    : new UnfollowSinger(context).unfollowSinger(authorId);
            return FollowResult.of(answer, authorId);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (callback != null) {
                        callback.onBillResult(result);
                    }
                }, throwable -> {
                    DebugLog.logException(throwable);
                    if (callback != null) {
                        callback.onBillResult(new FollowResult(0, authorId));
                    }
                });
    }
}
