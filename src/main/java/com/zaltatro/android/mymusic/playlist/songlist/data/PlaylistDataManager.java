package com.zaltatro.android.mymusic.playlist.songlist.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.mymusic.playlist.contract.CloudListContract;
import com.zaltatro.android.netmusic.bills.comment.entity.SpecialCommentEntity;
import com.zaltatro.android.netmusic.bills.comment.protocol.CommentCountFetcher;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The data behind a self-built playlist's header: its comment page and its comment count, which
 * are fetched off the main thread and handed to the page.
 */
public class PlaylistDataManager implements CloudListContract.Presenter {

    /** The comment module of playlists. */
    private static final String PLAYLIST_COMMENT_CODE = "ca53b96fe5a1d9c22d71c8f522ef7c4f";

    private CloudListContract.View view;
    private Subscription countSubscription;

    public PlaylistDataManager(CloudListContract.View view) {
        this.view = view;
    }

    /** Opens the comment list of the playlist with the given id and name; args carry its cover and creator. */
    public void openPlaylist(int listKind, String playlistId, String playlistName, Bundle args) {
        if (view == null || view.getDelegateFragment() == null) {
            return;
        }
        Bundle bundle = args == null ? new Bundle() : args;
        CommentsListFragment.start(PLAYLIST_COMMENT_CODE, view.getDelegateFragment(), playlistId, playlistName, bundle);
    }

    /** Fetches the comment count of the playlist known by childrenId and shows it on the page. */
    public void refreshCommentCount(int source, final String childrenId) {
        if (TextUtils.isEmpty(childrenId)) {
            return;
        }
        if (countSubscription != null) {
            countSubscription.unsubscribe();
        }
        countSubscription = Observable.just(childrenId).subscribeOn(Schedulers.io()).map(new Func1<String, Long>() {
            @Override
            public Long call(String id) {
                List<SpecialCommentEntity> counts = new CommentCountFetcher().fetchCommentCounts(id);
                // No answer or an empty one leaves the shown count as it is.
                return counts == null || counts.isEmpty() ? -1L : counts.get(0).count;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long count) {
                if (view != null && count >= 0L) {
                    view.setCommentCount(count);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.logError(throwable);
            }
        });
    }

    /**
     * Refreshes the counts that the header shows for the playlist: the global id (with its zero
     * suffix) names it where it has one, else the special id.
     */
    public void refreshStats(long creatorId, int specialId, String globalId) {
        String id = TextUtils.isEmpty(globalId) ? (specialId > 0 ? String.valueOf(specialId) : null)
                : GlobalIdUtils.withZeroSuffix(globalId);
        refreshCommentCount(0, id);
    }

    @Override
    public void release() {
        if (countSubscription != null) {
            countSubscription.unsubscribe();
            countSubscription = null;
        }
        view = null;
    }
}
