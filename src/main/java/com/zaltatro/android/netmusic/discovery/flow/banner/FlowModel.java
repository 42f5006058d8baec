/*
 * Supplies the flow list to a DataCallback from memory, from a per-user local file or from the
 * network. Each step runs on RxJava's io scheduler and delivers its result on the Android main
 * thread. The list cache is static, so all instances share one memoryCache and the cacheVersion
 * user id that marks whose list it holds. Refresh, prefetch and paging build a FlowResult with
 * FlowResultBuilder and pass non-empty items to uploadList, which sends them through FlowUploader
 * one second later. Each tracked request keeps its own Subscription, which is cancelled before a
 * replacement starts and by release.
 */
package com.zaltatro.android.netmusic.discovery.flow.banner;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.android.netmusic.discovery.flow.util.FlowListCodec;
import com.zaltatro.android.netmusic.discovery.flow.protocol.FlowResult;
import com.zaltatro.android.netmusic.discovery.flow.protocol.FlowResultBuilder;
import com.zaltatro.android.netmusic.discovery.flow.protocol.FlowUploader;
import com.zaltatro.android.netmusic.discovery.flow.zone.loader.FlowZoneLoader;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlowModel implements FlowContract.DataSource {
    /**
     * cacheVersion holds the user id that the shared memoryCache belongs to. Integer.MIN_VALUE,
     * stored in a long, marks it as never set.
     */
    private static long cacheVersion = Integer.MIN_VALUE;
    private static ArrayList<BaseFlowBean> memoryCache = new ArrayList<>();
    private FlowContract.DataCallback callback;
    private Subscription actionSubscription;
    private Subscription moreSubscription;
    private boolean loadingMore = false;
    private Subscription loadSubscription;
    private Subscription reportSubscription;
    private Subscription zoneSubscription;

    public FlowModel(FlowContract.DataCallback callback) {
        this.callback = callback;
        // Only the first instance tags the cache with the current user, and later instances keep
        // the existing id. invalidateCache stores Long.MIN_VALUE, which differs from this marker,
        // so creating a new instance does not undo an invalidation.
        if (cacheVersion == Integer.MIN_VALUE) {
            cacheVersion = UserPrefs.getValidUserId();
        }
    }

    @Override
    public void loadFlow() {
        RxUtils.unsubscribe(loadSubscription);
        loadSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, ArrayList<BaseFlowBean>>() {
            @Override
            public ArrayList<BaseFlowBean> call(String s) {
                // Memory is served only when its tag matches the current user and it holds items.
                // Example: cacheVersion 100, 20 cached items and getValidUserId returning 100 give
                // back a copy of the 20. After a switch to user 200 the ids differ, and user 200's
                // file is read instead.
                if (cacheVersion == UserPrefs.getValidUserId() && memoryCache.size() > 0) {
                    if (DebugLog.isDebugEnabled()) DebugLog.debug("FlowModel", "FlowModel use memory cache.");
                    ArrayList<BaseFlowBean> cacheCopy;
                    synchronized (memoryCache) {
                        // Copying under the lock gives the subscriber a list that later clear and
                        // addAll calls on the shared cache cannot change.
                        cacheCopy = new ArrayList<>(memoryCache);
                    }
                    // A memory hit still hands the copy to uploadList. The file path gets the same
                    // upload through readLocalCache, parseCache and cacheList.
                    uploadList(cacheCopy);
                    return cacheCopy;
                } else {
                    // Memory is refilled only when the file yields items. An empty result leaves
                    // memoryCache as it was.
                    ArrayList<BaseFlowBean> localCache = readLocalCache();
                    if (localCache.size() > 0) {
                        if (DebugLog.isDebugEnabled())
                            DebugLog.debug("FlowModel", "FlowModel use local file cache.");
                        // This runs inside the Schedulers.io() stage and updates the static cache
                        // fields from there. memoryCache is replaced here, not appended to.
                        synchronized (memoryCache) {
                            cacheVersion = UserPrefs.getValidUserId();
                            memoryCache.clear();
                            memoryCache.addAll(localCache);
                        }
                    }
                    return localCache;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<BaseFlowBean>>() {
            @Override
            public void call(ArrayList<BaseFlowBean> flowCache) {
                showFlow(flowCache);
            }

            private void showFlow(ArrayList<BaseFlowBean> flowCache) {
                // An empty list is reported the same way as an error: false with a null list.
                if (flowCache.size() > 0) {
                    callback.onCacheLoaded(true, flowCache);
                } else {
                    callback.onCacheLoaded(false, null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onCacheLoaded(false, null);
            }
        });
    }

    @Override
    public void checkUpdate(BaseFlowBean item, boolean flag, List<BaseFlowBean> flowList) {
        // Cancelling first means only the latest prefetch reaches onPrefetchLoaded. While it is
        // pending, sendAction refuses to start.
        RxUtils.unsubscribe(actionSubscription);
        actionSubscription = Observable.just(item).subscribeOn(Schedulers.io()).map(new Func1<BaseFlowBean, FlowResult>() {
            @Override
            public FlowResult call(BaseFlowBean data) {
                FlowResultBuilder builder = new FlowResultBuilder();
                return builder.build(data, flag, flowList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FlowResult>() {
            @Override
            public void call(FlowResult result) {
                // Both stat keys get the same result. Unlike sendAction, this path ignores status
                // and treats any non-empty items as a successful prefetch, also handing them to
                // cacheList for upload.
                reportStats("42131", result);
                reportStats("42141", result);
                if (result.items.size() > 0) {
                    callback.onPrefetchLoaded(true, result.items);
                    cacheList(result.items);
                } else {
                    callback.onPrefetchLoaded(false, null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onPrefetchLoaded(false, null);
            }
        });
    }

    /**
     * Commits one APM record per key. Status 1 sends state 1. Any other status sends state 0 and,
     * when apmRecord exists, its te, a fixed position "01", an fs and a para. The result's fs wins
     * when positive: fs 5 is sent as "5", while fs 0 falls back to the record's own fs.
     */
    private void reportStats(String methodName, FlowResult flowResult) {
        ApmRecord apmRecord = flowResult.apmRecord;
        if (flowResult.status == 1) {
            ApmManager.getInstance().addParam(methodName, "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().addParam(methodName, "state", String.valueOf(0));
            if (apmRecord != null) {
                ApmManager.getInstance().addParam(methodName, "te", apmRecord.getTe());
                ApmManager.getInstance().addParam(methodName, "position", "01");
                if (flowResult.fs > 0) {
                    ApmManager.getInstance().addParam(methodName, "fs", "" + flowResult.fs);
                } else {
                    ApmManager.getInstance().addParam(methodName, "fs", apmRecord.getFs());
                }
                // A non-empty para is sent both as an APM param and to the exception reporter.
                if (!TextUtils.isEmpty(apmRecord.getPara())) {
                    ApmManager.getInstance().addParam(methodName, "para", apmRecord.getPara());
                    ExceptionReporter.getInstance().report(11585779, apmRecord.getPara());
                }
            }
        }
        // commit runs whatever the status, so each call ends in one commit for the key.
        ApmManager.getInstance().commit(methodName);
    }

    @Override
    public boolean sendAction(BaseFlowBean item, boolean flag, List<BaseFlowBean> flowList) {
        // Returns false without starting anything while a checkUpdate is still pending or when no
        // network is available. A true result only means the request was started.
        if (actionSubscription != null && !actionSubscription.isUnsubscribed()) {
            return false;
        }
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext(), true)) {
            return false;
        }
        // Refreshes use reportSubscription, so a new sendAction cancels a pending refresh instead
        // of being refused.
        RxUtils.unsubscribe(reportSubscription);
        reportSubscription = Observable.just(item).subscribeOn(Schedulers.io()).map(new Func1<BaseFlowBean, FlowResult>() {
            @Override
            public FlowResult call(BaseFlowBean data) {
                FlowResultBuilder builder = new FlowResultBuilder();
                return builder.build(data, flag, flowList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FlowResult>() {
            @Override
            public void call(FlowResult result) {
                reportStats("42131", result);
                reportStats("42141", result);
                // Status 1 with no items still counts as success, and the callback gets null,
                // meaning nothing new. Any other status or an exception reports false.
                if (result.status == 1) {
                    if (result.items.size() > 0) {
                        callback.onRefreshLoaded(true, result.items);
                        cacheList(result.items);
                    } else {
                        callback.onRefreshLoaded(true, null);
                    }
                } else {
                    callback.onRefreshLoaded(false, null);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onRefreshLoaded(false, null);
            }
        });
        return true;
    }

    @Override
    public void loadZone() {
        RxUtils.unsubscribe(zoneSubscription);
        zoneSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, FlowZoneLoader.FlowZoneState>() {
            @Override
            public FlowZoneLoader.FlowZoneState call(Object s) {
                // The zone id is kept as a string in the "flowzone_cache_fdid" store, keyed by the
                // current user id.
                String cacheJSON = KeyValueStore.open(KGCommonApplication.getContext(), "flowzone_cache_fdid").getString("" + UserPrefs.getValidUserId());
                if (DebugLog.DEBUG) DebugLog.info("morgan", "call: " + cacheJSON);
                // With no stored id, the state is built locally as status 1 and position -1, so
                // onIntervalChanged receives -1 without the loader being called.
                if (cacheJSON == null) {
                    FlowZoneLoader.FlowZoneState state = new FlowZoneLoader.FlowZoneState();
                    state.status = 1;
                    state.position = -1;
                    return state;
                } else {
                    int fdid = Integer.valueOf(cacheJSON);
                    FlowZoneLoader flowZoneLoader = new FlowZoneLoader();
                    return flowZoneLoader.load(fdid);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FlowZoneLoader.FlowZoneState>() {
            @Override
            public void call(FlowZoneLoader.FlowZoneState state) {
                // Only status 1 reaches the callback; other states are dropped without notice.
                if (state.status == 1) {
                    callback.onIntervalChanged(state.position);
                }
            }
        });
    }

    @Override
    public boolean loadMore(BaseFlowBean lastItem, List<BaseFlowBean> flowList) {
        // loadingMore allows one page request at a time. It is set before subscribing and cleared
        // in both the result and error handlers, so a call made during a load returns false.
        if (loadingMore) {
            return false;
        }
        if (lastItem == null) {
            return false;
        }
        RxUtils.unsubscribe(moreSubscription);
        loadingMore = true;
        moreSubscription = Observable.just(lastItem).subscribeOn(Schedulers.io()).map(new Func1<BaseFlowBean, FlowResult>() {
            @Override
            public FlowResult call(BaseFlowBean data) {
                FlowResultBuilder builder = new FlowResultBuilder();
                return builder.buildMore(data, flowList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FlowResult>() {
            @Override
            public void call(FlowResult result) {
                // Status 1 with empty items ends paging through onNoMore, while any other status
                // reports a failed page.
                if (result.status == 1) {
                    if (result.items.size() > 0) {
                        callback.onMoreLoaded(true, result.items);
                        cacheList(result.items);
                    } else {
                        callback.onNoMore();
                    }
                } else {
                    callback.onMoreLoaded(false, null);
                }
                loadingMore = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onMoreLoaded(false, null);
                loadingMore = false;
            }
        });
        return true;
    }

    public void cacheList(final List<BaseFlowBean> flowList) {
        // Despite its name, this method only forwards non-null, non-empty lists to uploadList. It
        // writes neither memoryCache nor the file.
        if (flowList != null && !flowList.isEmpty()) {
            uploadList(flowList);
        }
    }

    @Override
    public void uploadList(final List<BaseFlowBean> flowList) {
        // delay(long, TimeUnit) moves to RxJava's computation scheduler, so after the one-second
        // wait the upload runs there rather than on io. The subscription is not stored, so release
        // does not cancel it.
        Observable.just(flowList).subscribeOn(Schedulers.io()).delay(1L, TimeUnit.SECONDS).map(new Func1<List<BaseFlowBean>, FlowUploader.FlowUploadResult>() {
            @Override
            public FlowUploader.FlowUploadResult call(List<BaseFlowBean> flowList) {
                FlowUploader uploader = new FlowUploader();
                return uploader.upload(flowList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FlowUploader.FlowUploadResult>() {
            @Override
            public void call(FlowUploader.FlowUploadResult result) {
                // Success needs isSuccess plus a non-empty data list. Whatever the outcome, the
                // callback receives the original flowList.
                if (result.isSuccess() && result.data != null && result.data.size() > 0) {
                    callback.onLikeResult(flowList, true);
                } else {
                    callback.onLikeResult(flowList, false);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onLikeResult(flowList, false);
            }
        });
    }

    @Override
    public void release() {
        // Covers the five tracked subscriptions. Uploads and file writes that were already started
        // keep running.
        RxUtils.unsubscribe(loadSubscription, actionSubscription, reportSubscription, moreSubscription, zoneSubscription);
    }

    public ArrayList<BaseFlowBean> readLocalCache() {
        // Reads the "cacheFlow" entry from the current user's file, and parsing it also queues an
        // upload of whatever it finds.
        String cacheJSON = FlowCache.loadCache("cacheFlow");
        return parseCache(cacheJSON);
    }

    @Override
    public void saveCache(final ArrayList<BaseFlowBean> top) {
        saveMemoryCache(UserPrefs.getValidUserId(), top);
    }

    @Override
    public void saveMemoryCache(final long version, final ArrayList<BaseFlowBean> top) {
        AppUtils.checkThread();
        // An empty list changes nothing: memory keeps its old contents and no file is written.
        if (top.size() > 0) {
            if (DebugLog.isDebugEnabled())
                DebugLog.debug("FlowModel", "FlowModel saveMemoryCache top:" + top.size());
            // cacheVersion comes from the current user id, while version only chooses which user's
            // file is written. A caller passing a different id gets memory tagged for the current
            // user.
            // Clearing and then adding replaces the contents but keeps the same static list
            // object.
            synchronized (memoryCache) {
                cacheVersion = UserPrefs.getValidUserId();
                memoryCache.clear();
                memoryCache.addAll(top);
            }
            // The file write runs on io and its success flag is ignored, so this method returns
            // before the data reaches disk.
            Observable.just(top).subscribeOn(Schedulers.io()).map(new Func1<List<BaseFlowBean>, Boolean>() {
                @Override
                public Boolean call(List<BaseFlowBean> flowList) {
                    return saveLocalCache(version, flowList);
                }
            }).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {

                }
            });
        }
    }

    @Override
    public void clearMemoryCache() {
        // cacheVersion is left unchanged. With the list empty, the next loadFlow falls through to
        // the local file.
        synchronized (memoryCache) {
            memoryCache.clear();
        }
    }

    private boolean saveLocalCache(long userID, List<BaseFlowBean> flowList) {
        String compressed = FlowListCodec.toJson(flowList);
        // An empty encoding writes nothing and returns false, leaving any earlier file entry in
        // place.
        if (!TextUtils.isEmpty(compressed)) {
            FlowCache.saveCacheForUser("cacheFlow", compressed, userID);
            return true;
        } else {
            return false;
        }
    }

    private ArrayList<BaseFlowBean> parseCache(String cacheJSON) {
        ArrayList<BaseFlowBean> flowList = FlowListCodec.fromJson(cacheJSON);
        cacheList(flowList);
        return flowList;
    }

    @Override
    public void resetCacheVersion() {
        // Marks whatever memoryCache holds as belonging to the current user without changing its
        // contents, so the next loadFlow can serve it from memory.
        cacheVersion = UserPrefs.getValidUserId();
    }

    @Override
    public void invalidateCache() {
        // The next loadFlow skips the memory cache and rereads the file.
        cacheVersion = Long.MIN_VALUE;
    }
}
