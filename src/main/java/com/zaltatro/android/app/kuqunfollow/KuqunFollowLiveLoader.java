/*
 * Loads the logged-in user's followed group-live list on an IO thread, shortens each entry's name,
 * and delivers the result to a callback on the main thread. Loading must first be switched on with
 * enableLoading. loadFollowLiveData then passes a chain of gates: callback, login, enabled flag,
 * group-entered check, feature switch and a one-minute throttle, before it subscribes. Each
 * subscription is registered with a shared manager so that clearSubscriptions can drop it.
 * lastLoadTime and inKuqun are written on the IO thread and read on the calling thread.
 */
package com.zaltatro.android.app.kuqunfollow;

import android.text.TextUtils;

import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.follow.FollowListRequest;
import com.zaltatro.android.kuqun.follow.FollowLiveResult;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的音乐中的酷群直播加载
 */
public class KuqunFollowLiveLoader {

    /**
     * Time in milliseconds of the last accepted load; 0 means never, which lets the next call pass
     * the throttle. It is volatile because the worker thread writes it.
     */
    private volatile long lastLoadTime = 0;
    /**
     * One-shot bypass of the throttle, cleared as soon as a load is accepted.
     */
    private boolean forceRefresh = false;
    private boolean enabled;//是否可以去触发请求，默认是不启动
    /**
     * Set once the worker has computed KuqunUtils.hasEnteredKuqun; from then on a false flag
     * blocks every load before any request is made.
     */
    private boolean inKuqun;//是否已检查过进入酷群的状态
    private SubscriptionManager2 subscriptions = SubscriptionManager2.getInstance();


    /**
     * 启用加载
     */
    public void enableLoading(KuqunFollowLiveCallback callback) {
        // Enabling also triggers an immediate load attempt with the given callback.
        this.enabled = true;
        loadFollowLiveData(callback);
    }

    /**
     * 禁用加载
     */
    public void disableLoading() {
        // Only blocks future calls; a request already subscribed still delivers to its callback.
        this.enabled = false;
    }

    /**
     * 请求强制刷新
     */
    public void requestForceRefresh() {
        this.forceRefresh = true;
    }

    /**
     * 加载关注列表
     */
    public void loadFollowLiveData(final KuqunFollowLiveCallback callback) {
        if (callback == null)
            return;

        if (UserPrefs.getValidUserId() <= 0)//没有登录
            return;

        if (!enabled)
            return;

        if (inKuqun && !KuqunUtils.hasEnteredKuqun) {
            if (DebugLog.enabled) {
                DebugLog.log("KuqunFollowLiveModel", "未进入酷群");
            }
            return;
        }

        if (KuqunUtils.isFeatureDisabled()) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.error("torahlog", "loadKuqunFollowLiveData --- " + "不显示我的-音乐-电台-酷群");
            }
            return;
        }

        // Throttle window of 60,000 ms. Example: last load at 100,000 and a call at 150,000 gives
        // a difference of 50,000, so the call is skipped unless forceRefresh is set.
        if (!forceRefresh && (System.currentTimeMillis() - lastLoadTime) < 1000 * 60) {
            if (DebugLog.enabled) {
                DebugLog.log("KuqunFollowLiveModel", "时间间隔过短");
            }
            return;
        }
        // The timestamp is stamped before the async work starts, so a second call made while a
        // request is in flight is throttled.
        forceRefresh = false;
        lastLoadTime = System.currentTimeMillis();

        rx.Subscription subscription = rx.Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public FollowLiveResult call(Object o) {

                        // Runs at most once per loader: the entered state is derived from stored
                        // preference values and cached in the static flag.
                        if (!KuqunUtils.hasEnteredKuqun && !inKuqun) {//只检查一次是否进入过酷群
                            KuqunUtils.hasEnteredKuqun = PreferenceManager2.getInstance().getLastSyncTime() > 0 ||
                                    PreferenceManager2.getInstance().getSecondaryId() > 0;
                            inKuqun = true;
                        }

                        if (!KuqunUtils.hasEnteredKuqun) {
                            // A value of 1 is far enough in the past that the throttle would not
                            // block the next call, though the inKuqun gate still does. A null
                            // result reaches the callback as a failure.
                            lastLoadTime = 1;
                            return null;
                        }

                        if (DebugLog.enabled) {
                            DebugLog.log("KuqunFollowLiveModel", "执行请求");
                        }

                        lastLoadTime = System.currentTimeMillis();
                        FollowListRequest request = new FollowListRequest();
                        FollowLiveResult result = request.fetchList(0, 40);
                        if (result != null && CollectionUtils.isNotEmpty(result.children)) {
                            for (MiniChildBean2 bean : result.children) {
                                if (bean != null && !TextUtils.isEmpty(bean.name)) {
                                    String names = bean.name;
                                    int length = names.length();
                                    // Keeps at most 5 code points, counting a surrogate pair as
                                    // one. Example: a name of two letters, an emoji stored as a
                                    // surrogate pair, then five letters (8 chars) stops at index 6
                                    // and keeps the letters plus the emoji plus two more letters.
                                    if (length > 5) {//超出5个字符时只保留前5个字
                                        int index = 0;
                                        int count = 0;
                                        while (index < length) {
                                            count++;
                                            if (Character.isHighSurrogate(names.charAt(index++))) {
                                                // A high surrogate with no low surrogate after it is
                                                // counted on its own.
                                                if (index < length && Character.isLowSurrogate(names.charAt(index)))
                                                    index++;
                                            }
                                            if (count >= 5)
                                                break;
                                        }
                                        // The bean is mutated in place, so the callback sees the
                                        // shortened names.
                                        bean.name = names.substring(0, index);
                                    }
                                }
                            }
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                       @Override
                       public void call(Object o) {
                           handleFollowResult((FollowLiveResult) o);
                       }

                       void handleFollowResult(FollowLiveResult result) {
                           // A code of 0 or a missing list counts as failure, so the callback gets
                           // either (true, children) or (false, null).
                           if (result == null || result.code == 0 || result.children == null)
                               callback.onFollowLiveLoaded(false, null);
                           else callback.onFollowLiveLoaded(true, result.children);
                       }

                   }, new rx.functions.Action1() {
                       @Override
                       public void call(Object o) {
                           // Errors are printed and reported to the callback as failure.
                           logLoadError((Throwable) o);
                           // Errors are also reported as failure, so the callback fires once per
                           // subscribed request on either path.
                           callback.onFollowLiveLoaded(false, null);
                       }


                       void logLoadError(Throwable throwable) {
                           if (throwable != null) {
                               throwable.printStackTrace();
                           }
                       }
                   }
                );

        subscriptions.add(subscription);
    }

    /**
     * Empties the shared SubscriptionManager2 instance that this loader registers its requests
     * with.
     */
    public void clearSubscriptions() {
        subscriptions.clear();
    }

    public void resetLoadTime() {
        // With 0, the difference from any current clock exceeds 60,000 ms, so the next load is not
        // throttled.
        this.lastLoadTime = 0;
    }

}
