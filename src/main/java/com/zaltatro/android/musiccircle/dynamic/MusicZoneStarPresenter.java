/*
 * Loads a paged list of stars for a MusicZoneStarListFragment on an io thread and hands the result
 * to it on the main thread. When sourceType is 1 the list comes from a direct HTTP call parsed by
 * a StarListCallback; otherwise it comes from StarListProtocol. page advances only in handleResult
 * when a result reports more data, so repeated loadCurrentPage calls move forward and refresh goes
 * back to page 1. A lazily created CommentFollowManager pushes follow-state changes to the
 * fragment. destroy takes the same lock that guards the helper's creation, nulls the fragment,
 * clears the subscriptions and unregisters the helper.
 */
package com.zaltatro.android.musiccircle.dynamic;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.musiccircle.bean.MusicZoneStarResultEntity;
import com.zaltatro.android.musiccircle.fragment.MusicZoneStarListFragment;
import com.zaltatro.android.musiccircle.protocol2.StarListProtocol;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.environment.UserPrefs;

import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicZoneStarPresenter {

    protected CommentFollowManager commentHelper = null;
    private MusicZoneStarListFragment fragment;
    private SubscriptionManager2 taskManager;
    private Subscription subscription;
    /**
     * Next page to fetch: starts at 1, is reset by refresh and is incremented by handleResult only
     * when more data remains.
     */
    private int page = 1;
    private int sourceType = 0;

    /**
     * Set to true when more pages remain or after an empty or failed result, and to false when the
     * last page arrives.
     */
    private boolean loading = false;

    public MusicZoneStarPresenter(MusicZoneStarListFragment fragment, int sourceType) {
        this.fragment = fragment;
        this.sourceType = sourceType;
        this.taskManager = SubscriptionManager2.getInstance();
    }

    public void refresh() {
        page = 1;
        loadCurrentPage();
    }

    public void loadCurrentPage() {
        loadPage(page);
    }

    /**
     * The fetch reads the page field, not this argument, so the page fetched is always the
     * presenter's current page.
     */
    public  void loadPage(int page) {
        subscription = Observable.just(page)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, MusicZoneStarResultEntity>() {
                    @Override
                    public MusicZoneStarResultEntity call(Integer integer) {
                        // Locking the presenter matches destroy, so once destroy has nulled the
                        // fragment no new helper is created and registered.
                        synchronized (MusicZoneStarPresenter.this) {
                            if (commentHelper == null && fragment != null) {
                                commentHelper = new CommentFollowManager();
                                commentHelper.setListener(commentListener);
                                commentHelper.refresh();
                                commentHelper.register();
                            }
                        }
                        MusicZoneStarResultEntity resultEntity = new MusicZoneStarResultEntity();

                        StarListProtocol protocol = new StarListProtocol();
                        // source type 1 loads the video talent list
                        if (sourceType != 1) {
                            // Fetches 20 stars per page.
                            resultEntity = protocol.fetchStarList(MusicZoneStarPresenter.this.page, 20);
                        } else {
                            Map<String, Object> params = MusicZoneParams.create();
                            params.put("userid", UserPrefs.getValidUserId());
                            params.put("token", UserPrefs.getLoginAccountName());
                            String[] urls = {
                                    "https://musichubservice.example/v4/talent/video/users"
                            };
                            MusicZoneParams.addCommonParams(params, null);
                            // The response body is read as a string, encoded as UTF-8 bytes and
                            // parsed into resultEntity; any exception along the way yields null.
                            try {
                                String json = MusicZoneHttp.createCall(urls, params, "MusicZoneStarListPresenter")
                                        .execute().body().string();
                                StarListProtocol.StarListCallback callback = new StarListProtocol.StarListCallback();
                                callback.setContext(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                                callback.parseStarList(resultEntity);
                            } catch (Exception e) {
                                resultEntity = null;
                            }
                        }
                        return resultEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicZoneStarResultEntity>() {
                    @Override
                    public void call(MusicZoneStarResultEntity resultEntity) {
                        // A result arriving after destroy is dropped, because the fragment is null
                        // by then.
                        if (fragment != null) {
                            // Runs on the main thread, before the result is handled.
                            fragment.onDataLoaded();
                            // Only status 1 counts as success; a null result or any other status
                            // shows the empty state.
                            if (resultEntity != null && resultEntity.status == 1) {
                                handleResult(resultEntity, commentHelper);
                            } else {
                                handleEmpty();
                            }
                            fragment.hideProgress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // The error path only hides the progress; it shows no empty state and
                        // leaves page and loading unchanged.
                        fragment.hideProgress();
                    }
                });
        taskManager.add(subscription);
    }

    private void handleResult(MusicZoneStarResultEntity entity, CommentFollowManager commentHelper) {
        // A zero starCount, or an empty first page, shows only the count and leaves page and
        // loading unchanged. For example, page 1 with 5 stars and more data moves page to 2, sets
        // loading to true and shows the stars.
        if (entity.starCount == 0 || (page == 1 && entity.isEmpty())) {
            fragment.showStarCount(entity.starCount);
        } else {
            if (entity.hasMoreData()) {
                page++;
                setLoading(true);
            } else {
                setLoading(false);
            }
            fragment.showStars(entity, commentHelper);
        }
    }

    private void handleEmpty() {
        setLoading(true);
        fragment.showEmptyState();
    }


    private CommentFollowManager.FollowCountListener commentListener = new CommentFollowManager.FollowCountListener() {

        @Override
        public void onFollowCountChanged(String userId, int followCount) {
            if (fragment != null) {
                fragment.updateFollowState(CommentFollowManager.isFollowStatus(followCount));
            }
        }
    };

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Running under the presenter lock keeps an in-flight load from creating a helper after the
     * fragment has been cleared.
     */
    public void destroy() {
        synchronized (this) {
            fragment = null;
            taskManager.clear();
            if (commentHelper != null) {
                commentHelper.unregister();
            }
        }
    }
}
