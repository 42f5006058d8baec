/*
 * Static helper that looks up a user's timestamp. A cached value is returned at once; otherwise a
 * star-VIP status request runs on an IO thread behind a loading dialog. The fragment and the
 * running subscription are held in static weak references. showProgress and dismissProgress use
 * the fragment when it is an alive AbsBaseFragment and fall back to its hosting
 * AbsFrameworkActivity. Each loadWithProgress call first cancels and forgets the previous request,
 * so at most one load is tracked at a time, and dismissing the dialog unsubscribes the pending
 * one.
 */
package com.zaltatro.android.app.n;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.userCenter.UserTimestampCache;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.ToastUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 对外提供简单loading dialog显示和隐藏服务
 * weakReference保证内存安全
 */
public class ProgressDialogHelper {
    private static WeakReference<AbsFrameworkFragment> fragmentRef;
    private static WeakReference<Subscription> subscriptionRef;

    public static boolean isFragmentAlive() {
        AbsFrameworkFragment fragment = getFragment();
        // With no fragment, either never set or already collected, this reports alive, so the
        // callback still runs.
        return fragment != null ? fragment.isAlive() : true;
    }

    public static AbsFrameworkFragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    public static AbsBaseFragment getBaseFragment() {
        AbsFrameworkFragment fragment = getFragment();
        if (fragment != null && fragment instanceof AbsBaseFragment) {
            return (AbsBaseFragment) fragment;
        }
        return null;
    }

    public static void showProgress(DialogInterface.OnDismissListener dismissListener) {
        AbsBaseFragment baseFragment = getBaseFragment();
        // Falls back to the activity when the fragment is not an AbsBaseFragment or is no longer
        // alive; if neither is available, no dialog is shown.
        if (baseFragment != null && baseFragment.isAlive()) {
            baseFragment.showProgressDialog(dismissListener);
        } else {
            AbsFrameworkActivity activity = getActivity();
            if (activity != null) {
                activity.showProgressDialog(dismissListener);
            }
        }

    }

    public static void dismissProgress() {
        AbsBaseFragment baseFragment = getBaseFragment();
        // Dismisses only when a dialog is actually showing, using the same fragment-then-activity
        // order as showProgress.
        if (baseFragment != null && baseFragment.isAlive() && baseFragment.isProgressDialogShowing()) {
            baseFragment.dismissProgressDialogNew();
        } else {
            AbsFrameworkActivity activity = getActivity();
            if (activity != null && activity.isProgressDialogShowing()) {
                activity.dismissProgressDialog();
            }
        }
    }

    public static AbsFrameworkActivity getActivity() {
        AbsFrameworkFragment fragment = getFragment();
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null && activity instanceof AbsFrameworkActivity) {
                return (AbsFrameworkActivity) activity;
            }
        }
        return null;
    }

    /**
     * Only drops the references and does not cancel anything; loadWithProgress calls unsubscribe
     * before this.
     */
    public static void clearReferences() {
        if (fragmentRef != null) {
            fragmentRef.clear();
        }
        if (subscriptionRef != null) {
            subscriptionRef.clear();
        }
    }

    public static void unsubscribe() {
        if (subscriptionRef != null) {
            Subscription subscription = subscriptionRef.get();
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    public static void loadWithProgress(AbsFrameworkFragment fragment,final long userId, final Action1<Long> callback) {
        unsubscribe();
        clearReferences();

        // On a cache hit, the callback runs synchronously on the caller's thread, with no dialog,
        // and no fragment is recorded.
        if (UserTimestampCache.containsTimestamp(userId)) {
            callback.call(UserTimestampCache.getTimestamp(userId));
        } else {
            fragmentRef = new WeakReference<AbsFrameworkFragment>(fragment);
            Subscription subscription = Observable.just(userId)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showProgress(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Whenever the dialog is dismissed, the pending request is
                                    // cancelled.
                                    unsubscribe();
                                }
                            });
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Long, Long>() {
                        @Override
                        public Long call(Long aLong) {
                            // Network request on the IO thread; for a star VIP, the timestamp is
                            // then read from UserTimestampCache.
                            StarVipApi.StarVipResult starVipStatus = new StarVipApi().fetchStarVipStatus(String.valueOf(aLong));
                            if (starVipStatus != null && starVipStatus.isStarVip()) {
                               return UserTimestampCache.getTimestamp(userId);
                            }
                            // Sentinel equal to -2147483648 as a long, meaning a null result or a
                            // user who is not a star VIP; the subscriber treats it as a load
                            // failure.
                            return Integer.MIN_VALUE + 0l;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            dismissProgress();

                            if (aLong == (Integer.MIN_VALUE + 0l)) {
                                ToastUtils.show(KGCommonApplication.getContext(), "加载失败，请稍后重试");
                            } else {
                                // The dialog is always dismissed, but the callback is skipped once
                                // the recorded fragment is no longer alive.
                                if (isFragmentAlive()) {
                                    callback.call(aLong);
                                }
                            }
                            clearReferences();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            dismissProgress();
                            ToastUtils.show(KGCommonApplication.getContext(), "加载失败，请稍后重试");
                            clearReferences();
                        }
                    });
            // Kept only weakly, for unsubscribe to cancel this request on a later load or on
            // dialog dismissal.
            subscriptionRef = new WeakReference<>(subscription);
        }
    }
}
