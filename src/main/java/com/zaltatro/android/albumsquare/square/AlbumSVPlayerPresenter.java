/*
 * Backs AlbumSVPlayFragment with follow and like actions. prepareFollowAsync creates a
 * CommentFollowManager lazily on an io thread and registers a listener that forwards follow-state
 * changes to the fragment; releaseFollowHelper unregisters it. Because ensureFollowHelper and
 * releaseFollowHelper are synchronized and share the followReleased flag, no helper can be created
 * after release. sendAlbumRequest sends a like on io and hands the result to the fragment on the
 * main thread.
 */
package com.zaltatro.android.albumsquare.square;

import com.zaltatro.android.albumsquare.square.content.like.AlbumContentLike;
import com.zaltatro.android.albumsquare.square.entity.AlbumComResponse;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.common.utils.DebugLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumSVPlayerPresenter {

    private static final String TAG = "AlbumSVPlayerPresenter";

    private AlbumSVPlayFragment fragment;
    private CommentFollowManager followHelper = null;
    /**
     * Once true, ensureFollowHelper never creates a helper, even if the background task from
     * prepareFollowAsync runs after release.
     */
    private boolean followReleased = false;
    private CommentFollowManager.FollowCountListener followListener = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String userId, int state) {
            if (fragment != null) {
                if (DebugLog.isDebug) {
                    DebugLog.trace(TAG, "onFollowingStateChanged state = " + state + ", userId = " + userId);
                }
                // The raw state is turned into a boolean by CommentFollowManager.isFollowStatus
                // before it reaches the fragment.
                fragment.onFollowStateChanged(CommentFollowManager.isFollowStatus(state), userId);
            }
        }
    };

    public AlbumSVPlayerPresenter(AlbumSVPlayFragment albumSVPlayFragment) {
        fragment = albumSVPlayFragment;
    }

    /**
     * Emits one item on an io thread only to run ensureFollowHelper off the main thread; the
     * Boolean result is ignored.
     */
    public void prepareFollowAsync() {
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        ensureFollowHelper();
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                });
    }

    private synchronized void ensureFollowHelper() {
        if (followHelper == null && !followReleased) {
            followHelper = new CommentFollowManager();
            followHelper.setListener(followListener);
            followHelper.refresh();
            followHelper.register();
        }
    }

    public void followUser(long userId) {
        // followHelper is passed as it stands, which is still null until the async preparation has
        // run and stays null if release came first.
        CommentFollowManager.follow(String.valueOf(userId), followHelper, fragment.getContext(), 0);
    }

    /**
     * The state is echoed back to the fragment either way; the count is returned on status 1, and
     * -1 is passed when the status differs or the request throws.
     */
    public void sendAlbumRequest(final String videoId, final int state, final int count) {
        new AlbumContentLike().likeVideo(videoId, count).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumComResponse>() {
                    @Override
                    public void call(AlbumComResponse albumComResponse) {
                        if (albumComResponse.status == 1) {
                            fragment.updateLikeState(videoId, state, count);
                        } else {
                            fragment.updateLikeState(videoId, state, -1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.trace(TAG, "throwable: " + throwable);
                        }
                        fragment.updateLikeState(videoId, state, -1);
                    }
                });
    }

    public synchronized void releaseFollowHelper() {
        // Set before unregistering, under the same lock as ensureFollowHelper, so a pending
        // preparation cannot register a new helper afterwards.
        followReleased = true;
        if (followHelper != null) {
            followHelper.unregister();
        }
    }
}
