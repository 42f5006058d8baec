/*
 * Produces the recommended playlist list for a View2 and shows it six items at a time, rotating
 * through the list. load moves the decision onto the computation scheduler. There it either copies
 * the manager's list or, when shouldRequest says so, fetches from DiscoveryRecRequest, saves the
 * protocol and shuffles the result. The main thread then replaces recList and shows a page from
 * pickRotating. The manager's loading flag is shared by everything that uses the singleton: a load
 * started while it is set marks this presenter pending and shows the error view instead. After a
 * page is shown, showSpecials fills in play counts, and onItemsShown records shown ids so the
 * manager can tell when the cache has been used up. init must set non-zero values before any load
 * that reaches the network.
 */
package com.zaltatro.android.app.minelist.playlistrec;

import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EventStats;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the view only weakly, so a pending load does not keep it alive. recList is replaced on the
 * main thread when load() delivers, and read on the main thread in showRecList paths.
 */
public class PlayListRecPresenterImpl implements PlayListRecContract.Presenter {
    private WeakReference<PlayListRecContract.View2> viewRef;
    private CompositeSubscription subscriptions;
    private int moduleId;
    private int apmValue;
    private List<DiscoveryRecRequest.RecPlaylistItem> recList = new ArrayList<>();
    /**
     * Index of the next item pickRotating takes. It wraps to 0 and is reset only by release, not
     * when recList is replaced.
     */
    private int rotateIndex = 0;
    private PlayCountCache specialLoader;
    /**
     * After one failed fetch the mapper calls itself again at once; a second failure resets this
     * to 0 and marks no network.
     */
    private int retryCount; //当前重试次数
    //延迟请求标志
    private boolean pending;
    //无网络状态
    private boolean noNetwork;

    public PlayListRecPresenterImpl(PlayListRecContract.View2 view) {
        viewRef = new WeakReference<PlayListRecContract.View2>(view);
        subscriptions = new CompositeSubscription();
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isNoNetwork() {
        return noNetwork;
    }


    @Override
    public boolean isPendingOrNoNetwork() {
        return isPending() || isNoNetwork();
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setNoNetwork(boolean noNetwork) {
        this.noNetwork = noNetwork;
    }

    @Override
    public List<DiscoveryRecRequest.RecPlaylistItem> getRecList() {
        return recList;
    }

    @Override
    public void clearRecList() {
        recList.clear();
    }

    @Override
    public void init(final int moduleId, final int apmValue) {
        this.moduleId = moduleId;
        this.apmValue = apmValue;
    }

    @Override
    public void load() {
        // When another load holds the flag, this presenter only records pending and shows the
        // error view; callers can use isPendingOrNoNetwork to load again later.
        if (PlayListRecManager.getInstance().isLoading()) {
            setPending(true);
            if (viewRef.get() != null) {
                viewRef.get().showError();
            }
            return;
        } else {
            // Both flags are cleared at the start of a real attempt, so they describe only the
            // latest one.
            setPending(false);
            setNoNetwork(false);
        }
        // Set before subscribing. It is cleared in onRecLoaded or in onRecError.
        PlayListRecManager.getInstance().setLoading(true);
        // Observable.just(null).map runs the whole decision, including the blocking fetch, on the
        // computation scheduler. If nothing arrives within the 10-second timeout, a
        // TimeoutException goes to onRecError.
        Subscription subscription = Observable.just(null).map(new Func1<Object, List<DiscoveryRecRequest.RecPlaylistItem>>() {
            @Override
            public List<DiscoveryRecRequest.RecPlaylistItem> call(Object o) {
                List<DiscoveryRecRequest.RecPlaylistItem> recPlaylists = null;
                // 协议为空，请求接口;
                if (PlayListRecManager.getInstance().shouldRequest()) {
                    boolean haveNetwork = DisplayUtils.isNetworkConnected(KGCommonApplication.getContext()) && UserPrefs.isNetworkReady();

                    if (haveNetwork) {
                        if (DebugLog.enabled) {
                            DebugLog.log("PlayListRecPresenterImpl", "有网络，请求接口");
                        }
                        // Zero means init was not called. The exception goes to onRecError, which
                        // clears the loading flag.
                        if (moduleId == 0 || apmValue == 0) {
                            throw new RuntimeException("moduleId or apmValue should be init first");
                        }
                        DiscoveryRecRequest recRequest = new DiscoveryRecRequest(moduleId);
                        // 统计 猜你喜欢歌单
                        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.PLAYLIST_RECOMMEND).setSvar1("猜你喜欢歌单"));
                        EventStats.onEvent("42214");
                        EventStats.onEvent("42214", "para", String.valueOf(apmValue));
                        DiscoveryRecRequest.DiscoveryRecResponse response = recRequest.fetch(18, 18);
                        // On success the retry count is reset. With zero items recPlaylists stays
                        // null, and the view shows the error.
                        if (response.status == 1) {
                            retryCount = 0;
                            PlayListRecManager.getInstance().setRequestFailed(false);

                            if (DebugLog.enabled) {
                                DebugLog.log("PlayListRecPresenterImpl", "接口返回数据数量：" + response.items.size());
                            }
                            if (response.items.size() > 0) {
                                List<DiscoveryRecRequest.RecPlaylistItem> newList = new ArrayList<>();
                                // 重新请求时,记录请求时间,进行缓存
                                PlayListRecManager.getInstance().saveProtocolTime();
                                // A new batch starts with a fresh save time and an empty shown
                                // set, so shouldRequest uses the cache instead of requesting for
                                // the next four hours.
                                PlayListRecManager.getInstance().clearShowed();
                                JSONArray jsonArray = new JSONArray();
                                for (int j = 0; j < response.items.size(); j++) {
                                    DiscoveryRecRequest.RecPlaylistItem item = response.items.get(j);
                                    jsonArray.put(item.toJson());
                                    newList.add(item);
                                }
                                // The manager copies the new list here, before the shuffle below, so
                                // its list and the saved protocol keep the server order.
                                PlayListRecManager.getInstance().setRecPlaylists(newList);
                                PlayListRecManager.getInstance().saveProtocol(jsonArray);
                                if (DebugLog.enabled) {
                                    DebugLog.log("PlayListRecPresenterImpl", "接口返回数据内容：" + jsonArray.toString());
                                }
                                Collections.shuffle(newList);
                                recPlaylists = newList;
                            }
                        } else {
                            // The first failure moves retryCount from 0 to 1 and calls call(o)
                            // again. If that also fails, retryCount 1 is reset to 0, noNetwork is
                            // set, and null is returned, which leads to showError.
                            if (retryCount >= 1) {
                                retryCount = 0;
                                setNoNetwork(true);
                                PlayListRecManager.getInstance().setRequestFailed(true);
                            } else {
                                retryCount++;
                                // Retries once within this attempt, so the loading flag stays set
                                // until the retried result is delivered.
                                recPlaylists = call(o);
                            }
                        }
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.log("PlayListRecPresenterImpl", "无网络");
                        }
                        // Without a network the mapper returns null, and onRecLoaded shows the
                        // error view.
                        setNoNetwork(true);
                        PlayListRecManager.getInstance().setRequestFailed(true);
                    }
                } else {
                    // When recList already holds items, this branch returns null, and onRecLoaded
                    // handles that like an empty result.
                    if (recList == null || recList.size() <= 0) {
                        // 直接从协议里拿
                        List<DiscoveryRecRequest.RecPlaylistItem> cached = PlayListRecManager.getInstance().getRecPlaylists();
                        List<DiscoveryRecRequest.RecPlaylistItem> newList = new ArrayList<>();
                        if (cached != null) {
                            newList.addAll(cached);
                        }
                        // A copy is shuffled, so the manager's list keeps its stored order.
                        Collections.shuffle(newList);
                        recPlaylists = newList;
                    }
                }
                return recPlaylists;
            }
        }).subscribeOn(Schedulers.computation()).timeout(10L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DiscoveryRecRequest.RecPlaylistItem>>() {
            @Override
            public void call(List<DiscoveryRecRequest.RecPlaylistItem> recList) {
                onRecLoaded(recList);
            }

            public void onRecLoaded(final List<DiscoveryRecRequest.RecPlaylistItem> items) {
                if (items != null && items.size() > 0) {
                    // A null or empty result keeps the previous recList.
                    recList = items;
                }
                if (viewRef.get() != null) {
                    if (items != null && items.size() > 0) {
                        viewRef.get().showRecList(
                                pickRotating(6),
                                buildEmptyExtra(),
                                (recList.size() > 6) ? 2 : 1
                        );
                        // The whole list goes to showSpecials, not just the six shown.
                        showSpecials(items);
                    } else {
                        viewRef.get().showError();
                    }
                }
                // Cleared only after the view update. onRecError clears it too, so the flag does
                // not stay set after a failure or timeout.
                PlayListRecManager.getInstance().setLoading(false);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onRecError(throwable);
            }

            // Also reached from the timeout and from the exception thrown when init was not
            // called.
            public void onRecError(Throwable throwable) {
                DebugLog.error("PlayListRecPresenterImpl", "throwable msg: " + (throwable != null ? throwable.getMessage() : "异常"));
                PlayListRecManager.getInstance().setLoading(false);
                if (viewRef.get() != null) {
                    viewRef.get().showError();
                }
            }
        });
        subscriptions.add(subscription);
    }

    private void showSpecials(final List<DiscoveryRecRequest.RecPlaylistItem> items) {
        if (items != null && items.size() > 0) {
            if (specialLoader == null) {
                specialLoader = new PlayCountCache();
            }
            // When counts arrive, they are written into the item objects. The list is then saved
            // again on a background thread in its shuffled order, replacing the server-order
            // protocol saved in load.
            specialLoader.loadItemPlayCounts(items, new PlayCountCache.Callback() {
                @Override
                public void onComplete() {
                    specialLoader.applyDiscoveryItemPlayCounts(items);
                    if (viewRef.get() != null) {
                        viewRef.get().onSpecialsReady();
                    }
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // 存入缓存起来
                            List<DiscoveryRecRequest.RecPlaylistItem> newList = new ArrayList<>(items);
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < newList.size(); i++) {
                                jsonArray.put(newList.get(i).toJson());
                            }
                            PlayListRecManager.getInstance().saveProtocol(jsonArray);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onItemsShown(ArrayList<DiscoveryRecRequest.RecPlaylistItem> items) {
        // Every item in one batch gets the same timestamp.
        long curTime = System.currentTimeMillis();
        boolean shouldSave = false;
        for (int i = 0; i < items.size(); i++) {
            DiscoveryRecRequest.RecPlaylistItem item = items.get(i);
            if (item != null) {
                // markShowed returns true only for a new id, so the store is written only when
                // something changed.
                if (PlayListRecManager.getInstance().markShowed(item.getVaildID(), curTime)) {
                    shouldSave = true;
                }
            }
        }
        if (shouldSave)
            PlayListRecManager.getInstance().saveShowedIds();
    }

    /**
     * Shows the next page from the current recList without loading, and advances rotateIndex.
     */
    @Override
    public void refresh() {
        if (viewRef.get() != null) {
            viewRef.get().showRecList(
                    pickRotating(6),
                    buildEmptyExtra(),
                    (recList.size() > 6) ? 2 : 1
            );
        }
    }


    private MyMusicUtils.ListPageInfo buildEmptyExtra() {
        MyMusicUtils.ListPageInfo extra = new MyMusicUtils.ListPageInfo();
        extra.setType(0);
        return extra;
    }


    /**
     * 轮流获取count个歌单
     *
     * @return 歌单推荐列表
     */
    private ArrayList<DiscoveryRecRequest.RecPlaylistItem> pickRotating(int count) {
        ArrayList<DiscoveryRecRequest.RecPlaylistItem> specials = new ArrayList<>();
        if (recList == null || recList.size() <= 0)
            return specials;
        // When the list fits in one page, recList itself is returned and rotateIndex does not
        // move. The cast works because recList is only ever assigned ArrayLists.
        if (count >= recList.size()) {
            return (ArrayList<DiscoveryRecRequest.RecPlaylistItem>) recList;
        } else {
            for (int i = 0; i < count; i++) {
                // With 8 items and rotateIndex 0, the first call takes 0–5 and leaves the index at
                // 6. The next call takes 6 and 7, wraps, then takes 0–3 and leaves the index at 4.
                if (rotateIndex < 0 || rotateIndex >= recList.size()) {
                    rotateIndex = 0; // 重置索引
                }
                specials.add(recList.get(rotateIndex));
                rotateIndex++;
            }
        }
        return specials;
    }


    /**
     * 释放资源
     */
    @Override
    public void release() {
        // In RxJava 1, a CompositeSubscription that has been unsubscribed also unsubscribes
        // anything added later, so a load after release never delivers to this presenter.
        subscriptions.unsubscribe();
        recList.clear();
        rotateIndex = 0;
        if (specialLoader != null) {
            specialLoader.clearCache();
        }
    }
}
