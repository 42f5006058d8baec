/*
 * Shows a toast saying the app is running in the background when onStart fires and no login,
 * account binding, guide or splash screen is in progress. onStart arms a 500 ms timer and cancels
 * any earlier one that is still pending. When the timer fires on the main thread, the checks run;
 * if all pass, the static hijackShowing flag is set, the toast is shown, and the flag is cleared
 * 4000 ms later on an io thread. Because the flag is static, at most one toast shows across all
 * instances within each 4 second window. onHide and onDestroy set paused, which makes later checks
 * return early.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BackgroundHijackHandler extends FlutterPageBase {
    //能否拦截
    protected boolean canHijack() {
        // This is false once onHide or onDestroy has run; nothing shown here sets paused back to
        // false.
        return !paused;
    }

    public BackgroundHijackHandler(FlutterContainerFragment flutterFragment) {
        super(flutterFragment);

    }

    //拦截状态
    public static boolean hijackShowing;
    /**
     * Holds the pending delayed check from the latest onStart, so that a newer onStart can cancel
     * it.
     */
    private Subscription pauseSubscription;


    //-----------------------生命周期------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override

    public void onShow() {

    }


    @Override
    public void onStop() {

    }


    @Override
    public void onRestoreState(Bundle bundle) {

    }

    @Override
    public void showProgress() {

    }

    /**
     * Read on the main thread when the delayed check fires.
     */
    private boolean paused = false;

    @Override
    public void onHide() {
        paused = true;
    }

    //后台拦截入口
    @Override
    public void onStart() {
        scheduleHijackCheck();
    }


    //定时查询，避免页面快速切换，误判为切后台
    private void scheduleHijackCheck() {
        if (DebugLog.isDebug()) {
            DebugLog.log("hijack", "onPause-----" + getClass().getSimpleName());
        }

        // Cancelling the earlier timer means a burst of onStart calls leads to a single check, 500
        // ms after the last one.
        if (pauseSubscription != null && !pauseSubscription.isUnsubscribed()) {
            pauseSubscription.unsubscribe();
        }
        // The emitted value is the class's simple name, which checkHijack uses only in its debug
        // log.
        pauseSubscription = Observable.just(getClass().getSimpleName())
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        checkHijack((String) o);
                    }

                    public void checkHijack(String name) {
                        if (UserLoginManager.loginRunning) {
                            return;
                        }
                        if (UserLoginManager.bindPending) {
                            return;
                        }
                        boolean isguide = PreferenceStore.isGuideShowing();

                        boolean issplash = PreferenceStore.isSplashShowing();

                        if (!canHijack() || isguide || issplash) {
                            return;
                        }
                        if (DebugLog.isDebug()) {
                            DebugLog.log("hijack", "onPause hijacking-----" + name);
                        }
                        // The static flag blocks a second toast from any instance until the 4000
                        // ms timer below clears it.
                        if (hijackShowing) {
                            return;
                        }
                        hijackShowing = true;
                        ToastUtils.show(getContext6(), "迷思音乐进入后台运行");
                        Observable.just(getClass().getSimpleName())
                                .delay(4000, TimeUnit.MILLISECONDS)
                                .observeOn(Schedulers.io())
                                .subscribe(new Subscriber<Object>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                        // The flag is also cleared on error, so a failed timer
                                        // does not keep further toasts blocked.
                                        hijackShowing = false;
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        hijackShowing = false;
                                    }
                                });
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A delayed check that is still pending is not unsubscribed here; setting paused makes it
        // return without showing the toast.
        paused = true;
    }
}
