/*
 * Drives a single-content detail screen: it relays follow-state changes through a
 * CommentFollowManager and deletes an article on request, reporting the result to the fragment.
 * Subscriptions go into the shared SubscriptionManager instance. release stops the helper and
 * releases that manager.
 */
package com.zaltatro.android.albumsquare.square.content.presenter;

import com.zaltatro.android.albumsquare.square.content.AlbumContentDetailFragment;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.entity.AlbumSingleContentResponse;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.ipc.peripheral.ServiceRouter;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlbumContentDetailPresenter {
    /**
     * volatile because ensureFollowHelper writes it on an io thread, while followUser reads it
     * without the lock on the main thread.
     */
    private volatile CommentFollowManager followHelper = null;
    private boolean released = false;
    private CommentFollowManager.FollowCountListener followListener = new CommentFollowManager
            .FollowCountListener() {
        @Override
        public void onFollowCountChanged(String str, int i) {
            if (fragment != null) {
                if (DebugLog.isDebug) {
                    DebugLog.log("AlbumContentBasePresenter", "onFollowingStateChanged state = " + i + ", userId = " + str);
                }
                fragment.onFollowChanged(CommentFollowManager.isFollowStatus(i), str);
            }
        }
    };
    private AlbumContentDetailFragment fragment;

    public AlbumContentDetailPresenter(AlbumContentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void initFollowing() {
        Subscription subscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                ensureFollowHelper();
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onPrepared(aBoolean);
            }

            private void onPrepared(Boolean aBoolean) {

            }
        });
        SubscriptionManager.getInstance().add(subscription);
    }

    /**
     * The helper is fully set up in a local before it is published to the field, so an
     * unsynchronized reader sees either null or a registered helper.
     */
    private synchronized void ensureFollowHelper() {
        if (followHelper == null && !released) {
            CommentFollowManager helper = new CommentFollowManager();
            helper.setListener(followListener);
            helper.refresh();
            helper.register();
            followHelper = helper;
        }
    }

    public void followUser(final long userId) {
        CommentFollowManager.follow(String.valueOf(userId), followHelper, fragment.getContext(), null, 0);
    }

    /**
     * Calls deleteArticle despite the method name. With no network it shows a toast and returns;
     * with no valid user it opens the login screen and returns. Neither early exit calls the
     * fragment.
     */
    public void loadSingleContent(final String contentId) {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showResource(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(ServiceRouter.getContext(), "其他");
            return;
        }
        Subscription subscription = AlbumContentApi.deleteArticle
                (contentId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).timeout(10, TimeUnit.SECONDS)
                .subscribe(new Action1<AlbumSingleContentResponse>() {
                    @Override
                    public void call(AlbumSingleContentResponse albumSingleContentResponse) {
                        onResponse(albumSingleContentResponse);
                    }

                    private void onResponse(AlbumSingleContentResponse response) {
                        // Success means status 1; response.error is passed along either way.
                        fragment.onArticleDeleted(response.status == 1, response.error);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    // Debug builds also toast the exception text. Every error, including the 10
                    // second timeout, is reported as a failed delete with the exception string as
                    // message.
                    private void onError(final Throwable th) {
                        if (DebugLog.isDebug) {
                            ToastUtils.showMessage(th.toString());
                        }
                        DebugLog.logException(th);
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.onArticleDeleted(false, th.toString());
                            }
                        });
                    }
                });
        SubscriptionManager.getInstance().add(subscription);
    }

    /**
     * Blocks later helper creation and unregisters any helper, then releases the shared
     * SubscriptionManager instance holding this presenter's subscriptions.
     */
    public synchronized void release() {
        released = true;
        if (followHelper != null) {
            followHelper.unregister();
        }
        SubscriptionManager.getInstance().release();
    }
}
