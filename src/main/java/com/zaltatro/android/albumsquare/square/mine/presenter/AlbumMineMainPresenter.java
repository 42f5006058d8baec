/*
 * Connects the main "mine" fragment to the follow manager and to the user-info request.
 * loadFollowState creates the manager on an io thread, and its listener then reports each follow
 * change to the fragment through onFollowStatusChanged. followUser uses that same manager, so it
 * depends on loadFollowState having run first. requestUserInfo fetches and adjusts the user's info
 * on an io thread and binds it on the main thread. release takes the same lock as manager
 * creation, so no manager is made after it returns.
 */
package com.zaltatro.android.albumsquare.square.mine.presenter;

import com.zaltatro.android.albumsquare.square.entity.AlbumMineUserInfoEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumMineUserInfoResponse;
import com.zaltatro.android.albumsquare.square.mine.AlbumMineMainFragment;
import com.zaltatro.android.albumsquare.square.mine.protocol.AlbumMineUserInfoProtocol;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.common.utils.DebugLog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumMineMainPresenter {
    AlbumMineMainFragment fragment;
    private CommentFollowManager followManager = null;
    /**
     * Read only inside ensureFollowManager and written only in release, both synchronized, so a
     * late io step cannot register a manager after release.
     */
    private boolean released = false;
    /**
     * Maps the raw state to a boolean with isFollowStatus and passes it with the user id; no
     * fragment means no update.
     */
    private CommentFollowManager.FollowCountListener followListener = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String id, int followingState) {
            if(fragment != null) {
                if(DebugLog.enabled){
                    DebugLog.log("AlbumMineMainPresenter", "onFollowingStateChanged state = " + followingState + ", userId = " + id);
                }
                fragment.onFollowStatusChanged(CommentFollowManager.isFollowStatus(followingState), id);
            }
        }
    };
    public AlbumMineMainPresenter(AlbumMineMainFragment fragment) {
        this.fragment = fragment;
    }
    public void loadFollowState() {
        // The empty string is only a trigger; the chain moves ensureFollowManager onto an io
        // thread and the subscriber ignores the result.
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
     * Builds the manager at most once and never after release; the listener is attached before
     * refresh and register are called.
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
     * followManager stays set after unregister, so a later loadFollowState does nothing.
     */
    public synchronized void release() {
        released = true;
        if (followManager != null) {
            followManager.unregister();
        }
    }
    /**
     * Sends the numeric id as a string and passes the presenter's manager, which stays null until
     * the io step of loadFollowState has run.
     */
    public void followUser(long id) {
        CommentFollowManager.follow(String.valueOf(id), followManager, fragment.getContext(), 0);
    }
    public void requestUserInfo(final long userId, final boolean isGuest) {
        if (DebugLog.enabled) {
            DebugLog.log("AlbumMineMainPresenter", "requestPageData userId = " + userId);
        }
        AlbumMineUserInfoProtocol protocol = new AlbumMineUserInfoProtocol();
        protocol.fetchUserInfo(userId, isGuest)
            .subscribeOn(Schedulers.io())
            .map(new Func1<AlbumMineUserInfoResponse, AlbumMineUserInfoEntity>() {
                @Override
                public AlbumMineUserInfoEntity call(AlbumMineUserInfoResponse response) {
                    if (DebugLog.enabled) {
                        DebugLog.log("AlbumMineMainPresenter", "response: " + response);
                    }
                    // A status of 0 or missing data or info maps to null, and bindUserInfo then
                    // receives null.
                    if (response != null && response.status != 0 && response.data != null && response.data.info != null) {
                        // For guests the shown total is replaced by normal_total, so total always
                        // holds the count the fragment should display.
                        if(isGuest) {
                            response.data.info.total = response.data.info.normal_total;
                        }
                        // The entity is stamped with the requested id, so the bound info carries
                        // the user it was fetched for, whatever the server returned.
                        response.data.info.userid = userId;
                        return response.data.info;
                    }
                    return null;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<AlbumMineUserInfoEntity>() {
                @Override
                public void call(AlbumMineUserInfoEntity data) {
                    fragment.bindUserInfo(data);
                }
            }, new Action1<Throwable>() {
                // Errors are only logged and bindUserInfo is not called, so the fragment keeps
                // whatever it already shows.
                @Override
                public void call(Throwable throwable) {
                    if (DebugLog.enabled) {
                        DebugLog.log("AlbumMineMainPresenter", "throwable: " + throwable);
                    }
                }
            });
    }
}
