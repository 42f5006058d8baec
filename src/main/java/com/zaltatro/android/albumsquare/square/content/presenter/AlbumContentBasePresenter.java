/*
 * Loads the pages of an album content feed and passes each result to the fragment through
 * refreshPageData, and relays follow-state changes from a CommentFollowManager. loadContent picks
 * the request by page type and load mode. Type 1 loads followed conversations and the
 * followed-article flow. Type 10 loads related stories. A type 0 load whose mode is not 2 first
 * fetches recommended topics into entities, then fetches the recommend page and splices those
 * topics into it. Network calls subscribe on Schedulers.io and deliver on the main thread. Load
 * mode 2 keeps the session cursor, while any other mode starts paging over.
 */
package com.zaltatro.android.albumsquare.square.content.presenter;

import com.google.gson.JsonObject;
import com.zaltatro.android.albumsquare.square.content.AlbumContentBaseFragment;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentLike;
import com.zaltatro.android.albumsquare.square.entity.AlbumComResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentAggregatedResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumFollowConversationListEntity;
import com.zaltatro.android.albumsquare.square.entity.MusicStoryRelatedResponse;
import com.zaltatro.android.albumsquare.square.event.AlbumPingSignal;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlbumContentBasePresenter {
    /**
     * Recommended topic entities set by loadRecommendTopics and spliced into type 0 pages by
     * loadContentPage; an invalid topic response leaves the previous value in place.
     */
    public ArrayList<AlbumContentEntity> entities;
    /**
     * Paging cursor for the followed-article flow: a fresh empty object on each load whose mode is
     * not 2, then replaced by response.session after every valid response, inside map on the io
     * thread.
     */
    public JsonObject session;
    private CommentFollowManager followHelper = null;
    /**
     * Once set by releaseFollowHelper, ensureFollowHelper creates no helper; both methods read or
     * write it under the instance lock.
     */
    private boolean released = false;
    /**
     * Forwards follow changes to the fragment, turning the int state into a boolean with
     * isFollowStatus; it does nothing while fragment is null.
     */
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
    private AlbumContentBaseFragment fragment;
    private long storyId;
    private String storyKey;


    public AlbumContentBasePresenter(AlbumContentBaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Builds the follow helper on an io thread; the main-thread subscriber does nothing, and the
     * subscription is not kept, so it cannot be cancelled. followHelper stays null until this
     * background step runs.
     */
    public void initFollowing() {
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, Boolean>() {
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

    }

    /**
     * Synchronized with releaseFollowHelper so a release racing this io-thread call either stops
     * creation or finds the helper and unregisters it. The null check makes repeat calls no-ops.
     */
    private synchronized void ensureFollowHelper() {
        if (followHelper == null && !released) {
            followHelper = new CommentFollowManager();
            followHelper.setListener(followListener);
            followHelper.refresh();
            followHelper.register();
        }
    }

    public long getStoryId() {
        return storyId;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public String getStoryKey() {
        return storyKey;
    }

    public void setStoryKey(String storyKey) {
        this.storyKey = storyKey;
    }

    /**
     * Passes whatever followHelper holds at call time, which is null before initFollowing's
     * background step has run or when release came first.
     */
    public void followUser(final long userId) {
        CommentFollowManager.follow(String.valueOf(userId), followHelper, fragment.getContext(), null, 0);
    }

    /**
     * Calls likeContent(userId, position, false) and reports the outcome to the fragment by row; a
     * response later than 5 seconds raises a TimeoutException.
     */
    public void requestFollowStatus(final String userId, final int state, final int position) {
        AlbumContentLike albumContentLike = new AlbumContentLike();
        albumContentLike.likeContent(userId, position, false).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).timeout(5L, TimeUnit.SECONDS).subscribe(new Action1<AlbumComResponse>
                () {
                    @Override
                    public void call(AlbumComResponse albumComResponse) {
                        onResponse(albumComResponse);
                    }

                    private void onResponse(AlbumComResponse response) {
                        // Status 1 passes the real position; any other status passes -1 in its
                        // place, with the same userId and state.
                        if (response.status == 1) {
                            fragment.updateItemState(userId, state, position);
                        } else {
                            fragment.updateItemState(userId, state, -1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    // A timeout only shows a toast and leaves the item untouched; any other error
                    // passes -1 as the position, as a failed status does.
                    private void onError(final Throwable throwable) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DebugLog.isDebug) {
                                    DebugLog.log("AlbumContentBasePresenter", "throwable: " + throwable);
                                }
                                if (throwable instanceof TimeoutException) {
                                    ToastUtils.show(fragment.getActivity(), "请求网络超时");
                                } else {
                                    fragment.updateItemState(userId, state, -1);
                                }
                            }
                        });
                    }
                });

    }

    /**
     * Unregisters the helper but keeps the reference; after this, initFollowing cannot build a new
     * one.
     */
    public synchronized void releaseFollowHelper() {
        released = true;
        if (followHelper != null) {
            followHelper.unregister();
        }
    }

    /**
     * Dispatch examples: type 1 with mode 0 loads conversations and page; type 1 with mode 2 fails
     * both helper tests and loads only the page; type 10 loads related stories in any mode; type 0
     * with mode 0 loads topics first; type 0 with mode 2 loads only the page. page is used only
     * for type 10.
     */
    public void loadContent(int page, int type, int loadMode) {
        if (type == 1 && loadMode != 2) {//关注话题
            loadFollowConversations();
            loadContentPage(type, loadMode);
        } else if (isSpecialType(type, loadMode)) {
            loadStoryRelated(loadMode, getStoryId(), getStoryKey(), page);
        } else if (isFirstPageLoad(type, loadMode)) {
            loadRecommendTopics(type, loadMode);
        } else {
            loadContentPage(type, loadMode);
        }
    }

    /**
     * loadMode is ignored; only type 10 counts.
     */
    private boolean isSpecialType(int pageType, int loadMode) {
        if (pageType == 10) {//相关推荐
            return true;
        }
        return false;
    }

    private boolean isFirstPageLoad(int pageType, int loadMode) {
        return pageType == 0 && loadMode != 2;
    }

    /**
     * pageCount receives loadContent's page argument and goes straight to the search call; this
     * chain has no timeout.
     */
    private void loadStoryRelated(final int loadMode, long storyId, String storyKey, final int pageCount) {
        AlbumContentApi.searchRelatedStories(storyId, storyKey, pageCount).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MusicStoryRelatedResponse>() {
            @Override
            public void call(MusicStoryRelatedResponse musicStoryRelatedResponse) {
                onResponse(musicStoryRelatedResponse);
            }

            private void onResponse(MusicStoryRelatedResponse response) {
                // Status 0, a null response, null data or a null list all refresh with null, so
                // the fragment still gets a callback.
                if (response == null || response.status == 0 || response.data == null || response.data.getList() == null) {
                    fragment.refreshPageData(null, loadMode);
                    return;
                }
                fragment.refreshPageData(response.getData().getList(), loadMode);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            private void onError(final Throwable throwable) {
                // The toast is shown at once, and the null refresh is posted to the main thread,
                // so a timeout shows the toast and also clears the load.
                if (throwable instanceof TimeoutException) {
                    ToastUtils.show(fragment.getActivity(), "请求网络超时");
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DebugLog.isDebug) {
                            DebugLog.log("AlbumContentBasePresenter", "throwable: " + throwable);
                        }
                        fragment.refreshPageData(null, loadMode);
                    }
                });
            }
        });
    }

    /**
     * Delivers conversations only for status 1 with a positive total; errors are only logged and
     * the fragment is not notified.
     */
    private void loadFollowConversations() {
        AlbumContentApi.getTopicFollowList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumFollowConversationListEntity>() {
            @Override
            public void call(AlbumFollowConversationListEntity pingEntity) {
                onResponse(pingEntity);
            }

            private void onResponse(AlbumFollowConversationListEntity pingEntity) {
                if (pingEntity != null && pingEntity.getStatus() == 1
                        && pingEntity.getData().getTotal() > 0) {
                    fragment.onConversationsLoaded(pingEntity.getData().getList());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            private void onError(Throwable throwable) {
                if (DebugLog.isEnabled()) {
                    DebugLog.print("devalpha", "call: " + throwable.toString());
                }
            }
        });

    }

    /**
     * Builds the observable for the page type, converts the response to a list on the io thread,
     * then delivers with a 10 second timeout. An invalid response becomes null and reaches
     * refreshPageData as null.
     */
    public void loadContentPage(final int pageType, final int loadMode) {
        AlbumContentApi albumDetailApi = new AlbumContentApi();
        Observable<ArrayList<AlbumContentEntity>> observable = null;
        if (pageType == 1) {//关注话题
            int firstPage = 0;
            // Mode 2 reuses the cursor from the last valid response with firstPage 0; any other
            // mode resets the cursor and sends firstPage 1.
            if (loadMode != 2) {
                session = new JsonObject();
                firstPage = 1;
            }
            observable = albumDetailApi
                    .followArticleFlow(session, firstPage).subscribeOn(Schedulers.io()).map(new
                            Func1<AlbumContentResponse, ArrayList<AlbumContentEntity>>() {
                        @Override
                        public ArrayList<AlbumContentEntity> call(AlbumContentResponse response) {
                            return convert(response);
                        }

                        private ArrayList<AlbumContentEntity> convert(AlbumContentResponse response) {
                            if (DebugLog.isDebug) {
                                DebugLog.log("AlbumContentBasePresenter", "response: " + response);
                            }
                            if (response == null || response.status == 0 || response.data == null) {
                                return null;
                            }
                            // Stored only on a valid response, so a failed page leaves the
                            // previous cursor for the next mode 2 call.
                            session = response.session;
                            return response.data;
                        }
                    });
        } else {
            observable = albumDetailApi.getArticleRecommend
                    (pageType).subscribeOn(Schedulers.io()).map(new Func1<AlbumContentResponse,
                    ArrayList<AlbumContentEntity>>() {
                @Override
                public ArrayList<AlbumContentEntity> call(AlbumContentResponse response) {
                    return convert(response);
                }

                private ArrayList<AlbumContentEntity> convert
                        (AlbumContentResponse response) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("AlbumContentBasePresenter", "response: " + response);
                    }
                    if (response == null || response.status == 0 || response.data == null) {
                        return null;
                    }
                    // Splices one topic entity into the page for each slot 2, 9, 16, …, seven
                    // apart. Insertions run in increasing order, so each slot counts the topics
                    // already inserted. For example, with 10 items and 3 topics: insert at 2 (size
                    // 11), 9 < 11 inserts (size 12), and 16 ≥ 12 is skipped. The same entity
                    // objects are reused on every page.
                    if (pageType == 0) {
                        if (entities != null && !entities.isEmpty()) {
                            List<Integer> indexes = new ArrayList<>();
                            int startIndex = 2;
                            for (int i = 0; i < entities.size(); i++) {
                                indexes.add(startIndex);
                                startIndex = startIndex + 7;
                            }

                            // The header count is read inside map, on the thread that the io
                            // scheduler provides.
                            int adapterViewTopCount = fragment.getAdapter().getHeaderCount();
                            int indexSize = indexes.size();
                            for (int i = 0; i < indexSize; i++) {
                                int index = indexes.get(i);
                                AlbumContentEntity entity = entities.get(i);
                                if (loadMode != 2) {
                                    if (index < response.data.size()) {
                                        entity.setType("topic");
                                        response.data.add(index, entity);
                                    }
                                } else {
                                    // In mode 2 the slots count adapter positions including
                                    // headers, so the header count is subtracted to get a list
                                    // index. For example, with 1 header, slot 2 inserts at index 1
                                    // if 2 < size + 1. Slots before the list start are skipped.
                                    if (index < response.data.size() + adapterViewTopCount) {
                                        if ((index - adapterViewTopCount) >= 0) {
                                            entity.setType("topic");
                                            response.data.add(index - adapterViewTopCount, entity);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return response.data;
                }
            });
        }
        // The timeout sits after observeOn; a timeout both shows a toast and refreshes with null
        // through onError.
        observable.observeOn(AndroidSchedulers.mainThread()).timeout(10, TimeUnit.SECONDS).subscribe(new Action1<ArrayList<AlbumContentEntity>>() {
            @Override
            public void call(ArrayList<AlbumContentEntity> albumContentEntities) {
                onResponse(albumContentEntities);
            }

            private void onResponse(ArrayList<AlbumContentEntity> albumContentEntities) {
                fragment.refreshPageData(albumContentEntities, loadMode);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            private void onError(final Throwable throwable) {
                DebugLog.print("devalpha", "call : thread name " + Thread.currentThread().getName());
                if (throwable instanceof TimeoutException) {
                    ToastUtils.show(fragment.getActivity(), "请求网络超时");
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.print("devalpha", "runOnUIThread : thread name " + Thread.currentThread().getName());
                        if (DebugLog.isDebug) {
                            DebugLog.log("AlbumContentBasePresenter", "throwable: " + throwable);
                        }
                        fragment.refreshPageData(null, loadMode);
                    }
                });
            }
        });

    }

    /**
     * Searches articles by type, follow flag and key. When follow is 1, it marks every result
     * is_follow = 1 before delivery. Success and error both post an AlbumPingSignal on EventBus
     * before refreshing. This chain has no timeout.
     */
    public void loadContentFiltered(int type, final int follow, final int loadMode, String key) {
        new AlbumContentApi().searchArticles(type, follow, key).subscribeOn(Schedulers.io()).map(new Func1<AlbumContentResponse, ArrayList<AlbumContentEntity>>() {
            @Override
            public ArrayList<AlbumContentEntity> call(AlbumContentResponse response) {
                return convert(response);
            }

            private ArrayList<AlbumContentEntity> convert
                    (AlbumContentResponse response) {
                if (DebugLog.isDebug) {
                    DebugLog.log("AlbumContentBasePresenter", "response: " + response);
                }
                if (response == null || response.status == 0 || response.data == null) {
                    return null;
                }
                if (1 == follow) {
                    for (AlbumContentEntity data : response.data) {
                        data.is_follow = 1;
                    }
                }
                return response.data;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<AlbumContentEntity>>() {
            @Override
            public void call(ArrayList<AlbumContentEntity> albumContentEntities) {
                onResponse(albumContentEntities);
            }

            private void onResponse(ArrayList<AlbumContentEntity> albumContentEntities) {
                EventBus.getDefault().post(new AlbumPingSignal());
                fragment.refreshPageData(albumContentEntities, loadMode);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            private void onError(final Throwable throwable) {
                EventBus.getDefault().post(new AlbumPingSignal());
                if (DebugLog.isDebug) {
                    DebugLog.log("AlbumContentBasePresenter", "throwable: " + throwable);
                }
                fragment.refreshPageData(null, loadMode);
            }
        });
    }

    /**
     * Same as loadAggregatedContent with a null pullToken.
     */
    public void loadAggregated(int id, String name, final int loadMode, final int page, final int order) {
        loadAggregatedContent(id, name, loadMode, page, order, null);
    }

    /**
     * Fetches an aggregated page and reduces it to its DataBean on the io thread, mapping any
     * invalid response to null. On the main thread it reports the topic, a cover with the total
     * count, or hides the page before refreshing.
     */
    public void loadAggregatedContent(int id, String name, final int loadMode, final int page, final int order, String pullToken) {
        AlbumContentApi.getAggregatedArticles(id, name, page, order, pullToken).subscribeOn(Schedulers.io()).map(new Func1<AlbumContentAggregatedResponse, AlbumContentAggregatedResponse.DataBean>() {
            @Override
            public AlbumContentAggregatedResponse.DataBean call(AlbumContentAggregatedResponse response) {
                return extractBean(response);
            }

            private AlbumContentAggregatedResponse.DataBean extractBean(AlbumContentAggregatedResponse response) {
                if (DebugLog.isDebug) {
                    DebugLog.log("AlbumContentBasePresenter", "response: " + response);
                }
                if (response == null || response.status == 0 || response.data == null || response.data.getList() == null) {
                    return null;
                }
                return response.data;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumContentAggregatedResponse.DataBean>() {
            @Override
            public void call(AlbumContentAggregatedResponse.DataBean bean) {
                onResponse(bean);
            }

            private void onResponse(AlbumContentAggregatedResponse.DataBean bean) {
                // A null bean covers every invalid response rejected by extractBean.
                if (bean != null && bean.getList() != null) {
                    if (bean.getTopic() != null) {
                        fragment.onConversationAdded(bean.getTopic());
                    }
                    if (bean.getList().size() > 0) {//有数据返回则显示
                        // Math.random() is in [0, 1), so the truncated product ranges over
                        // 0..size-2. For example, a size of 5 gives 0 to 3, and a size of 1 gives
                        // 0.
                        int random = (int) (Math.random() * (bean.getList().size() - 1));
                        fragment.onCountChanged(bean.getList().get(random).getCover(), bean.getTotal());
                    } else {
                        // An empty list hides the page only when the adapter has no headers; the
                        // empty list is still passed to refreshPageData.
                        if (fragment.getAdapter().getHeaderCount() == 0) {
                            fragment.onPageHidden();
                        }
                    }
                    fragment.refreshPageData(bean.getList(), loadMode);
                } else {
                    if (fragment.getAdapter().getHeaderCount() == 0) {
                        fragment.onPageHidden();
                    }
                    fragment.refreshPageData(null, loadMode);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            // Refreshes with null but does not hide the page, unlike the invalid-response path.
            private void onError(Throwable throwable) {
                fragment.refreshPageData(null, loadMode);
                DebugLog.logException(throwable);
            }
        });
    }

    /**
     * Runs before loadContentPage so that entities is set when the type 0 page is spliced. The
     * page loads on both success and error, and an invalid or failed topic request keeps whatever
     * entities held before.
     */
    private void loadRecommendTopics(final int type, final int loadMode) {
        AlbumContentApi.getTopicFlowRecommend()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumContentResponse>() {
                    @Override
                    public void call(AlbumContentResponse response) {
                        onResponse(response);
                    }

                    private void onResponse(AlbumContentResponse pingEntity) {
                        if (pingEntity != null && pingEntity.status != 0 && pingEntity.data != null) {
                            entities = pingEntity.data;
                        }
                        loadContentPage(type, loadMode);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    private void onError(Throwable throwable) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.print("devbeta", "getRecommendTopicData call: "
                                    + throwable.toString());
                        }
                        loadContentPage(type, loadMode);
                    }
                });
    }
}
