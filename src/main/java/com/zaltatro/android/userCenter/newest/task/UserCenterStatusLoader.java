/*
 * Loads the status, video and article lists for a user center fragment, either from JSON cached in
 * KeyValueStore or from the fetchers, and hands each result back to the fragment. Every load
 * builds an RxJava chain that reads and parses on the io scheduler, calls the fragment on the
 * Android main thread, and registers its Subscription with the SubscriptionManager2 passed in. The
 * static loadFlowBeanList is the exception: its Subscription goes back to the caller. type picks
 * the cache store and is passed to each VideoListFetcher. setUseCache and setFromCache must be
 * called before a load to change whether singer details are requested. singerDetailCache keeps a
 * non-null result for later reads through its getter.
 */
package com.zaltatro.android.userCenter.newest.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.musiccircle.Utils.DynamicUploadManager;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBillInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.request.UserStatusLoader;
import com.zaltatro.android.netmusic.discovery.flow.util.FlowListCodec;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.userCenter.newest.TimeFormatter;
import com.zaltatro.android.userCenter.newest.UserCenterBaseFragment;
import com.zaltatro.android.userCenter.newest.UserCenterStatusListFragment;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.android.userCenter.newest.request.StatusListFetcher;
import com.zaltatro.android.userCenter.newest.request.VideoListFetcher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserCenterStatusLoader {
    private SubscriptionManager2 subscriptions;
    /**
     * In loadStatusList, 1 reads the UserCenterVideoList store and 2 reads UserCenterArticleList.
     */
    private int type;
    private UserCenterBaseFragment fragment;
    /**
     * Orders statuses newest first. For statusTime 100 and 300 the difference is 200 and signum
     * gives 1, so the entry at 100 sorts after the one at 300. Long.signum keeps the long
     * difference from being cut down to an int.
     */
    private Comparator<UCenterStatusEntity> statusComparator
            = new Comparator<UCenterStatusEntity>() {
        @Override
        public int compare(UCenterStatusEntity o1, UCenterStatusEntity o2) {
            return compareByTime(o1, o2);
        }

        public int compareByTime(UCenterStatusEntity st1, UCenterStatusEntity st2) {
            return Long.signum(st2.statusTime - st1.statusTime);
        }
    };
    /**
     * useCache and fromCache only gate the singer detail request in loadFlowBeans and
     * loadArticlePage; neither one affects the list JSON caches.
     */
    private boolean useCache;
    /**
     * Written on the io thread by the first request that returns non-null. After that both loaders
     * skip the request, and getSingerDetailCache returns this value.
     */
    private SingerBillInfo singerDetailCache;
    private boolean fromCache;

    public UserCenterStatusLoader(UserCenterBaseFragment fragment, int type, SubscriptionManager2 subscriptions) {
        this.type = type;
        this.subscriptions = subscriptions;
        this.fragment = fragment;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public SingerBillInfo getSingerDetailCache() {
        return singerDetailCache;
    }

    public void loadStatusList(final int index) {
        // Reads one cached page of the list for index; no network request is made here.
        Subscription subscription = rx.Observable.just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, StatusPage>() {
                    @Override
                    public StatusPage call(Object o) {
                        VideoListFetcher task = new VideoListFetcher(type, fragment.getActivity());
                        fragment.setLoadMoreEnabled(false);
                        String videoJson = "";
                        // The key is userId-index, so user 42 with index 1 gives 42-1. Any type
                        // other than 1 or 2 leaves the JSON empty.
                        if (type == 1) {
                            videoJson = KeyValueStore.getStore(fragment.getActivity(),
                                    "UserCenterVideoList").getString(fragment.getUserId()
                                    + "-" + index);
                        } else if (type == 2) {
                            videoJson = KeyValueStore.getStore(fragment.getActivity(),
                                    "UserCenterArticleList").getString(fragment.getUserId()
                                    + "-" + index);
                        }
                        StatusPage page = new StatusPage();
                        // Missing JSON returns a new empty page rather than null, so the
                        // main-thread step gets a page object.
                        if (TextUtils.isEmpty(videoJson)) {
                            return page;
                        }
                        task.parseList(page, videoJson);
                        return page;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<StatusPage, Object>() {
                    @Override
                    public Object call(StatusPage page) {
                        // onDataLoaded is called even for an empty page. The failure view follows
                        // when the page is not page 1 or has no groups.
                        fragment.onDataLoaded(page);
                        if (page == null || page.pageIndex != 1 || CollectionUtils.isEmpty(page.groups))
                            fragment.showLoadFailed();
                        return null;
                    }
                }).subscribe();
        subscriptions.addSubscription(subscription);
    }

    public void loadStatusPage(final int pageIndex, final long userId) {
        // The failure state is shown for isGuest2, but the fetch below still runs.
        if (fragment.isGuest2()) {
            fragment.showLoadFailed();
        }
        Subscription subscription = rx.Observable.just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, StatusPage>() {
                    @Override
                    public StatusPage call(Object o) {
                        VideoListFetcher task = new VideoListFetcher(type, fragment.getActivity());
                        fragment.setLoadMoreEnabled(false);
                        // Requests 30 items for pageIndex; whatever the fetcher returns goes to
                        // onPageLoaded, with false for the zone-items flag.
                        return task.fetchList(userId, pageIndex, 30);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<StatusPage, Object>() {
                    @Override
                    public Object call(StatusPage page) {
                        fragment.onPageLoaded(page, false);
                        return null;
                    }
                }).subscribe();
        subscriptions.addSubscription(subscription);
    }

    /**
     * Loads the status list from the JSON cached under the userId in UserCenterStatusList, then
     * adds time labels and formats each entry's time.
     */
    public void loadUserStatuses(final long userId) {
        Subscription subscription = rx.Observable
                .just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, StatusPage>() {

                    @Override
                    public StatusPage call(String s) {
                        StatusListFetcher task = new StatusListFetcher();
                        fragment.setLoadMoreEnabled(false);
                        String statusJson = KeyValueStore.getStore(fragment.getActivity(), "UserCenterStatusList").getString(userId + "");
                        StatusPage page = new StatusPage();
                        if (TextUtils.isEmpty(statusJson)) {
                            return page;
                        }
                        task.parseStatusList(page, statusJson);
                        // The statuses are put in time order first; each entry is then
                        // given its owner.
                        page.statuses = TimeFormatter.addTimeLabels(page.statuses, userId);
                        // Per-entry formatting is skipped when addTimeLabels returns null or an
                        // empty list.
                        if (!CollectionUtils.isEmpty(page.statuses)) {
                            for (UCenterStatusEntity st : page.statuses) {
                                TimeFormatter.formatEntityTime(st, userId);
                            }
                        }
                        return page;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<StatusPage, Object>() {
                    @Override
                    public Object call(StatusPage page) {
                        // Only page 1 goes to onDataLoaded. A page 1 with no statuses is delivered
                        // and then also marked failed, with the page state reset.
                        if (page != null && page.pageIndex == 1) {
                            fragment.onDataLoaded(page);
                        }
                        if (page == null || page.pageIndex != 1 || CollectionUtils.isEmpty(page.statuses)) {
                            fragment.showLoadFailed();
                            fragment.onPageReset();
                        }
                        return null;
                    }
                }).subscribe();
        subscriptions.addSubscription(subscription);
    }

    public void loadFlowBeans(final long userId, Action1<List<BaseFlowBean>> handler) {
        Subscription subscription = rx.Observable
                .just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<BaseFlowBean>>() {
                    @Override
                    public List<BaseFlowBean> call(Object o) {
                        // The singer detail request is made when there is no valid user or caching
                        // is off, and only while no result is held.
                        if ((!UserPrefs.hasValidUser() || !useCache) && singerDetailCache == null) {
                            singerDetailCache = UserStatusLoader.requestUserStatus(userId);
                        }
                        // Zone items come first in the result, converted using the fragment's
                        // guest info. Locally held failed uploads are appended after them, one
                        // bean each.
                        List<BaseFlowBean> zoneItemList = SingerDetailLoader.getZoneFlowItems(userId);
                        List<BaseFlowBean> data = new ArrayList<>();
                        if (!CollectionUtils.isEmpty(zoneItemList)) {
                            data.addAll(FlowListCodec.convertZoneItems(zoneItemList, fragment.getGuestUserInfo()));
                        }
                        DynamicUploadManager manager = DynamicUploadManager.getInstance();
                        List<DynamicEntity> failedList = manager.loadFailedEntities();
                        if (failedList != null && failedList.size() > 0) {
                            for (DynamicEntity d : failedList) {
                                data.add(UserCenterStatusListFragment.fromDynamicEntity(d));
                            }
                        }
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed. handler is not called, so the caller gets no
                        // list on failure.
                        throwable.printStackTrace();
                    }
                });
        subscriptions.addSubscription(subscription);
    }

    /**
     * Fetches one page of 30 statuses after cursor. With withZoneItems, the zone flow items are
     * also fetched and attached to the page.
     */
    public void loadArticlePage(final String cursor, final long userId,
                                final boolean withZoneItems, final boolean starDynamic) {
        // As in loadStatusPage, the guest failure state is shown and loading still goes on.
        if (fragment.isGuest2()) {
            fragment.showLoadFailed();
        }
        Subscription subscription = rx.Observable
                .just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, StatusPage>() {
                    @Override
                    public StatusPage call(Object o) {
                        // Unlike loadFlowBeans, this singer detail request also needs fromCache to
                        // be set.
                        if (fromCache && (!UserPrefs.hasValidUser() || !useCache) && singerDetailCache == null)
                            singerDetailCache = UserStatusLoader.requestUserStatus(userId);
                        List<BaseFlowBean> zoneItemList = withZoneItems
                                ? SingerDetailLoader.getZoneFlowItems(userId)
                                : null;
                        StatusListFetcher task = new StatusListFetcher();
                        fragment.setLoadMoreEnabled(false);
                        StatusPage page = task.fetchStatusList(
                                fragment.getActivity(), userId, cursor, 30, starDynamic);
                        // A null page gets no flow beans and is still passed to onPageLoaded.
                        if (page != null) {
                            page.flowBeans = zoneItemList;
                        }
                        return page;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<StatusPage, Object>() {
                    @Override
                    public Object call(StatusPage page) {
                        fragment.onPageLoaded(page, withZoneItems);
                        return null;
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed, including any thrown by onPageLoaded in the map
                        // step.
                        throwable.printStackTrace();
                    }
                });
        subscriptions.addSubscription(subscription);
    }

    /**
     * Static one-shot fetch of the first 5 statuses with starDynamic true, converted to flow beans
     * using the given guest info. A userId of zero or less returns null without subscribing, so
     * callers must handle a null Subscription. The returned Subscription is not registered here,
     * so the caller owns it.
     */
    public static Subscription loadFlowBeanList(final Context context, final long userId, final GuestUserInfoEntity guest, Action1<List<BaseFlowBean>> handler) {
        if (userId <= 0) return null;
        return rx.Observable
                .just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<BaseFlowBean>>() {
                    @Override
                    public List<BaseFlowBean> call(String s) {
                        StatusListFetcher task = new StatusListFetcher();
                        // The empty cursor asks for the first page. The handler receives null when
                        // the page is null or its pageIndex is not 1.
                        StatusPage page = task.fetchStatusList(context, userId, "", 5, true);
                        if (page != null && page.pageIndex == 1) {
                            List<BaseFlowBean> flowBeans = FlowListCodec.convertStatusList(page.statuses, guest);
                            return flowBeans;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }
}
