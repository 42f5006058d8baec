/*
 * Keeps the signed-in user's purchased-asset summary available to the UI. loadCachedAsset reads
 * the last saved AssetModel from the per-user file cache and posts it as a CachedAsset on the
 * default EventBus, but only when the stored marker equals 2. It then always calls queryMyAsset,
 * which fetches fresh counts through UserCountProtocol off the main thread and updates red-dot
 * preferences in handleAssetChange. Back on the main thread, a status-1 result is saved and posted
 * as a new CachedAsset. currentAsset is the last value posted, lastAsset is the baseline for
 * version comparison, and release cancels both pending subscriptions.
 */
package com.zaltatro.android.app.asset;

import com.zaltatro.android.app.asset.cache.AssetJsonCache;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.userCenter.AssetModel;
import com.zaltatro.common.userCenter.request.UserCountProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AssetEntranceDelegate {
    /**
     * Pending fetch. While it is non-null and still subscribed, queryMyAsset returns at once, so
     * only one fetch runs at a time.
     */
    private Subscription myAssetSubscription;
    /**
     * Pending cache read. It is replaced on each loadCachedAsset and cancelled when a fetched
     * status-1 result arrives, so a cache read that has not yet delivered cannot post an older
     * value afterwards.
     */
    private Subscription cacheSubscription;
    /**
     * Value last posted on the EventBus; it is assigned only inside main-thread subscribe
     * callbacks, and cleared by clearCurrentAsset and release.
     */
    private CachedAsset currentAsset;
    /**
     * Volatile because it is written inside map steps that may run off the main thread and read as
     * the previous model when versions are compared.
     */
    private volatile AssetModel lastAsset = null;

    private static volatile AssetEntranceDelegate instance = null;

    /**
     * Double-checked locking. The volatile instance field makes the reference visible to other
     * threads only once it is fully constructed.
     */
    public static AssetEntranceDelegate getInstance() {
        if (instance == null) {
            synchronized (AssetEntranceDelegate.class) {
                if (instance == null) {
                    instance = new AssetEntranceDelegate();
                }
            }
        }
        return instance;
    }

    private AssetEntranceDelegate() {
    }

    public CachedAsset getCurrentAsset() {
        return currentAsset;
    }

    public void clearCurrentAsset() {
        currentAsset = null;
    }

    /**
     * Does nothing without a valid user. There is no subscribeOn here, so the file read in map
     * runs synchronously on the calling thread; only delivery is moved to the main thread.
     */
    public void loadCachedAsset() {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        SubscriptionUtils.unsubscribe(cacheSubscription);
        cacheSubscription = rx.Observable.just(UserPrefs.getValidUserId())
                .map(new Func1<Long, CachedAsset>() {
                    @Override
                    public CachedAsset call(Long userId) {
                        AssetModel assetModel = AssetJsonCache.loadAsset(userId);
                        // lastAsset is set before the marker check, so even a cache that is not
                        // published still serves as the baseline for the next version comparison.
                        lastAsset = assetModel;
                        // queryMyAsset writes 2 after each fetch that returns. Until then the
                        // saved model is not published.
                        if (SettingPreferences.getInstance().getBuySummaryVersion() != 2) {
                            if (DebugLog.isDebug) DebugLog.logDebug("xyz-log", "首页已购缓存版本号不对，不使用");
                            return null;
                        }
                        // Only status 1 is usable. For example, a stored model with status 0
                        // yields null, and nothing is posted.
                        if (assetModel != null && assetModel.getStatus() == 1) {
                            if (DebugLog.isDebug)
                                DebugLog.logDebug("AssetEntranceDelegate", "queryCacheAsset:" + assetModel.getVersion() + "/" + assetModel.getRevision());
                            return new CachedAsset(assetModel.getAssetId(), assetModel.getVersion(), assetModel.getRevision(), userId);
                        }
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                // 先保存并通知一把缓存的;
                .subscribe(new Action1<CachedAsset>() {
                            @Override
                            public void call(CachedAsset cachedAsset) {
                                if (cachedAsset != null) {
                                    currentAsset = cachedAsset;
                                    EventBus.getDefault().post(cachedAsset);
                                }
                                // A fresh fetch starts whether or not a cached value was posted,
                                // and also after an error. It uses requestDirectly false, so the
                                // fetch goes to io without delay.
                                queryMyAsset(false);
                            }
                        }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                queryMyAsset(false);
                            }
                        });
    }

    /**
     * Calls made while a fetch is pending are dropped, not queued. userId is captured here, so the
     * posted CachedAsset carries the id current at call time.
     */
    public void queryMyAsset(final boolean requestDirectly) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }

        Subscription _lastSubscription = myAssetSubscription;
        if (_lastSubscription != null && !_lastSubscription.isUnsubscribed()) {
            return;
        }

        final long userId = UserPrefs.getValidUserId();
        myAssetSubscription = createQueryObservable(requestDirectly)
                .map(new Func1<Long, AssetModel>() {
                    @Override
                    public AssetModel call(Long aLong) {
                        AssetModel assetModel = UserCountProtocol.fetchUserCounts(aLong);
                        // The marker is set after every fetch that returns, even one with a null
                        // or non-1 status. This lets the next loadCachedAsset use the file cache.
                        SettingPreferences.getInstance().setBuySummaryVersion(2);
                        if (assetModel != null && assetModel.getStatus() == 1) {
                            // Any negative id is clamped, so -1 becomes 0 before it is compared,
                            // saved and posted.
                            if (assetModel.getAssetId() < 0) {//下发 -1的已购曲库进行处理
                                assetModel.setAssetId(0);
                            }
                            // Runs on the worker thread, with the field lastAsset passed as the
                            // previous model.
                            handleAssetChange(lastAsset, assetModel);
                        }
                        return assetModel;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AssetModel>() {
                            @Override
                            public void call(AssetModel assetModel) {

                                if (assetModel != null && assetModel.getStatus() == 1) {
                                    // Cancels a pending cache read, so it cannot post an older
                                    // value after this one.
                                    SubscriptionUtils.unsubscribe(cacheSubscription);
                                    AssetJsonCache.saveAsset(assetModel);
                                    if (DebugLog.isDebug)
                                        DebugLog.logDebug("AssetEntranceDelegate", "queryMyAsset:" + assetModel.getVersion() + "/" + assetModel.getRevision());
                                    // A result that is null or has a status other than 1 leaves
                                    // currentAsset unchanged and posts nothing.
                                    currentAsset = new CachedAsset(assetModel.getAssetId(), assetModel.getVersion(), assetModel.getRevision(), userId);
                                    EventBus.getDefault().post(currentAsset);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are only printed. Once the stream has terminated, the
                                // subscription reports unsubscribed, so the guard above lets the
                                // next call run.
                                throwable.printStackTrace();
                            }
                        }
                );
    }

    /**
     * Turns on the red dot when there is no previous model. When the version increases, it also
     * sets enter type 2. For example, previous version 3 and new 4 sets both flags, while new 3
     * changes nothing. The parameter still holds the old model after the field is updated.
     */
    private void handleAssetChange(AssetModel lastAsset, AssetModel newAsset) {
        if (newAsset == null) {
            return;
        }
        this.lastAsset = newAsset;
        if (lastAsset == null) {
            SettingPreferences.getInstance().setMyAssetReddotShow(true);
        } else if (newAsset.getVersion() > lastAsset.getVersion()) {
            SettingPreferences.getInstance().setMyAssetReddotShow(true);
            SettingPreferences.getInstance().setMyAssetEnterType(2);
        }
    }

    /**
     * true emits the user id after a 5-second delay on RxJava's default delay scheduler; false
     * emits it at once on io. Both read the id when this method is called.
     */
    private Observable createQueryObservable(final boolean requestDirectly) {
        if (requestDirectly) {
            return Observable.just(UserPrefs.getValidUserId())
                    .delay(5, TimeUnit.SECONDS);
        } else {
            return Observable.just(UserPrefs.getValidUserId()).subscribeOn(Schedulers.io());
        }
    }

    /**
     * lastAsset is kept, so the next fetch still compares against the last model seen.
     */
    public void release() {
        currentAsset = null;
        SubscriptionUtils.unsubscribe(myAssetSubscription);
        SubscriptionUtils.unsubscribe(cacheSubscription);
    }
}
