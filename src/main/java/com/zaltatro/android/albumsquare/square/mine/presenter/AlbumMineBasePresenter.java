/*
 * Connects an album tab fragment to follow-state changes and to paged album lists. loadFollowState
 * creates the follow manager on an io thread, and from then on its listener passes each follow
 * change to the fragment's adapter. requestAlbumPage fetches one page on an io thread, keeps it
 * only if the response has nonzero status and a non-null list, and hands it to the fragment on the
 * main thread along with the caller's `what` value. release and the manager creation share the
 * presenter's lock, so no manager is created once release has returned.
 */
package com.zaltatro.android.albumsquare.square.mine.presenter;

import com.zaltatro.android.albumsquare.square.entity.AlbumMineResponse;
import com.zaltatro.android.albumsquare.square.mine.AlbumMineTabBaseFragment;
import com.zaltatro.android.albumsquare.square.mine.protocol.AlbumMineProtocol;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.common.utils.DebugLog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumMineBasePresenter {
    AlbumMineTabBaseFragment fragment;
    private CommentFollowManager followManager = null;
    /**
     * Set once by release and read only inside the synchronized ensureFollowManager, so a
     * loadFollowState whose io step runs late still creates nothing.
     */
    private boolean released = false;
    /**
     * Turns the raw state into a boolean with isFollowStatus and passes it with the user id, so
     * the fragment can update the adapter entries for that user; nothing happens when no fragment
     * was given.
     */
    private CommentFollowManager.FollowCountListener followListener = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String id, int followingState) {
            if(fragment != null) {
                if(DebugLog.enabled){
                    DebugLog.log("AlbumMineBasePresenter", "onFollowingStateChanged state = " + followingState + ", userId = " + id);
                }
                fragment.updateAdapterStatus(CommentFollowManager.isFollowStatus(followingState), id);

            }
        }
    };
    public AlbumMineBasePresenter(AlbumMineTabBaseFragment fragment) {
        this.fragment = fragment;
    }
    public void loadFollowState() {
        // The emitted string is never read; the chain only serves to run ensureFollowManager on an
        // io thread, and the subscriber ignores the result.
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .map(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String urls) {
                    ensureFollowManager();
                    return true;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean videoMissionCollectionEntity) {
                }
            });
    }
    /**
     * Creates, wires, refreshes and registers the manager at most once per presenter and never
     * after release; the listener is set before refresh and register are called.
     */
    private synchronized void ensureFollowManager() {
        if(followManager == null && !released) {
            followManager = new CommentFollowManager();
            followManager.setListener(followListener);
            followManager.refresh();
            followManager.register();
        }
    }
    /**
     * followManager is not cleared here, so a later loadFollowState still finds it non-null and
     * does nothing.
     */
    public synchronized void release() {
        released = true;
        if (followManager != null) {
            followManager.unregister();
        }
    }
    /**
     * page, type, id and isGuest go straight to the protocol; `what` is not sent and only comes
     * back to the fragment, so the fragment can tell which request a result belongs to.
     */
    public void requestAlbumPage(int page, int type, int what, long id, boolean isGuest) {
        AlbumMineProtocol protocol = new AlbumMineProtocol();
        protocol.fetchAlbumList(type, page, id, isGuest)
            .subscribeOn(Schedulers.io())
            .map(new Func1<AlbumMineResponse, AlbumMineResponse.DataBean>() {
                @Override
                public AlbumMineResponse.DataBean call(AlbumMineResponse response) {
                    if (DebugLog.enabled) {
                        DebugLog.log("AlbumMineBasePresenter", "response: " + response);
                    }
                    // A status of 0, missing data or a missing list all count as no result and map
                    // to null.
                    if (response != null && response.status != 0 && response.data != null && response.data.list != null) {
                        return response.data;
                    }
                    return null;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<AlbumMineResponse.DataBean>() {
                @Override
                public void call(AlbumMineResponse.DataBean data) {
                    fragment.refreshPageData(data.list, what, data.total);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (DebugLog.enabled) {
                        DebugLog.log("AlbumMineBasePresenter", "throwable: " + throwable);
                    }
                    // A failed request is still reported to the fragment, as a null list with
                    // total 0 for the same `what`.
                    fragment.refreshPageData(null, what, 0);
                }
            });
    }
}
