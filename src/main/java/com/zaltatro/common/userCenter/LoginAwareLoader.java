/*
 * Runs at most one background load at a time for a subclass and reports its outcome on the main
 * thread, cancelling it when the user logs in or out. loadData goes through startLoad, which
 * cancels any running load, runs fetchFromNetwork on an io thread through RxJava and hands the
 * LoadResult to onLoaded or onFailed. start registers the login receiver and the EventBus
 * subscriber and stop removes both, so the two calls must be paired.
 */
package com.zaltatro.common.userCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.AppUtils;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class LoginAwareLoader {

    /**
     * Set by startLoad and cleared by cancelLoad or once a result reaches the main thread, so
     * isLoading reads it as the in-flight flag.
     */
    private rx.Subscription subscription = null;
    private BroadcastReceiver loginReceiver = new LoginReceiver();

    public boolean isLoading() {
        AppUtils.checkMainThread();
        return subscription != null;
    }

    public void cancelLoad() {
        AppUtils.checkMainThread();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void loadData(LyricLine param, boolean refresh) {
        // A refresh asks for fetchType 1, otherwise 2, and listType is fixed at 2; e.g.
        // loadData(line, true) calls startLoad(1, 2, line).
        startLoad(refresh ? 1 : 2, 2, param);
    }

    protected abstract LoadResult fetchFromNetwork(int fetchType, long listType, int count);

    private rx.Observable<LoadResult> fetchResult(final int fetchType, final long listType, final int count) {
        // Type 0 with no valid user skips the network and yields a success with fromCache false.
        if (fetchType == 0 && !UserPrefs.hasValidUser()) {
            LoadResult lr = new LoadResult();
            lr.success = true;
            lr.fromCache = false;
            return rx.Observable.just(lr).observeOn(Schedulers.io());
        }
        return rx.Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, LoadResult>() {
                    @Override
                    public LoadResult call(Object dummy) {
                        // A RuntimeException from fetchFromNetwork becomes a LoadResult with
                        // success false and the exception's message, so it reaches onFailed
                        // instead of ending the stream with an error.
                        try {
                            return fetchFromNetwork(fetchType, listType, count);
                        } catch (RuntimeException e) {
                            LoadResult failed = new LoadResult();
                            failed.message = e.getMessage();
                            return failed;
                        }
                    }
                });
    }

    private void startLoad(final int fetchType, final int listType, final LyricLine param) {
        AppUtils.checkMainThread();
        // Cancelling first keeps a single subscription alive, so an older load's result is not
        // delivered after a newer one starts.
        cancelLoad();
        final long bindKey = param.getSongId();
        // The param's song id is both the key reported back and the listType argument of
        // fetchFromNetwork, and its type goes in as count; startLoad's own listType only travels
        // to onLoaded or onFailed.
        subscription = fetchResult(fetchType, bindKey, param.getType())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoadResult>() {
                    @Override
                    public void call(LoadResult lr) {
                        // A null result calls neither handler, but the subscription is still
                        // cleared below.
                        if (lr != null) {
                            if (LoadResult.isSuccess(lr)) {
                                onLoaded(bindKey, lr.fromCache, listType);
                            } else {
                                onFailed(bindKey, lr.fromCache, lr.message, listType);
                            }
                        }
                        subscription = null;
                    }
                });
    }

    public static final class LoadResult {
        public boolean success = false;
        public boolean fromCache = false;
        public String message = null;

        public static boolean isSuccess(LoadResult lr) {
            return (lr != null && lr.success);
        }
    }

    protected abstract void onLoaded(long bindKey, boolean fromCache, int listType);

    protected abstract void onFailed(long bindKey, boolean fromCache, String message, int listType);

    protected abstract boolean shouldLoad(int eventType);

    public void onEventMainThread(UserRelationEvent event) {
        // Only events about the current valid user pass; no fetch is made, and the event's success
        // flag goes into onLoaded's fromCache slot with listType 1.
        if (event.userId != UserPrefs.getValidUserId()) {
            return;
        }
        if (shouldLoad(event.eventType)) {
            int listType = 1;
            onLoaded(event.relatedId, event.success, listType);
        }
    }

    private final class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                onLoginSuccess();
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                onLogout();
            }
        }
    }

    protected void onLoginSuccess() {
        cancelLoad();
    }

    protected void onLogout() {
        cancelLoad();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(loginReceiver, intentFilter);
    }

    public void start() {
        registerReceiver();
        EventBus.getDefault().register(this);
    }

    public void stop() {
        BroadcastHelper.unregisterReceiver(loginReceiver);
        EventBus.getDefault().unregister(this);
    }

}
