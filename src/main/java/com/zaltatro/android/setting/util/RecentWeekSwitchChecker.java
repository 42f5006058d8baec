/*
 * Opens SettingMsgFragment, passing the user's recent-week ranking switch when it can be fetched
 * in time. checkRecentWeekSwitch opens it at once without extras when there is no valid user, when
 * AudioEffectPreferences reports notifications enabled, or when CacheKeys refuses a request;
 * otherwise queryRecentWeekSwitch fetches the switch on an io thread and opens the screen on the
 * main thread with a "reweekswitch" boolean. release cancels a pending query so its result no
 * longer opens the screen.
 */
package com.zaltatro.android.setting.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.recentweek.model.RankSwitchResponse;
import com.zaltatro.android.recentweek.request.RankSwitchRequest;
import com.zaltatro.android.recentweek.util.CacheKeys;
import com.zaltatro.android.setting.activity.SettingMsgFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecentWeekSwitchChecker {
    private Context context;
    private rx.subscriptions.CompositeSubscription subscriptions;
    private Subscription subscription;

    /**
     * The context is kept to build and start the Intent for the settings screen.
     */
    public RecentWeekSwitchChecker(Context context) {
        this.context = context;
        this.initSubscriptions();
    }

    private void initSubscriptions() {
        if (this.subscriptions == null) {
            this.subscriptions = new rx.subscriptions.CompositeSubscription();
        }
    }

    public void checkRecentWeekSwitch() {
        if (!UserPrefs.hasValidUser() || AudioEffectPreferences.getInstance().isNotificationEnabled()) {
            openSettingMsgFragment(null);
        } else if (CacheKeys.canRequest(this.context, false)) {
            queryRecentWeekSwitch();
        } else {
            openSettingMsgFragment(null);
        }
    }

    private void queryRecentWeekSwitch() {
        // The user id is read on the calling thread; the request itself runs on an io thread
        // because of subscribeOn.
        subscription = Observable.just(UserPrefs.getValidUserId()).subscribeOn(Schedulers.io()).map(
                new Func1<Long, RankSwitchResponse>() {
                    @Override
                    public RankSwitchResponse call(Long userId) {
                        if (DebugLog.isDebug) {
                            DebugLog.info("RecentWeek", "getRecentWeekSwitchState1");
                        }
                        RankSwitchRequest switchRequest = new RankSwitchRequest(1, userId);
                        RankSwitchResponse response = switchRequest.execute(new RankSwitchResponse());
                        return response;
                    }
                }).timeout(500, TimeUnit.MILLISECONDS, Observable.<RankSwitchResponse>just(null)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RankSwitchResponse>() {
                    @Override
                    public void call(RankSwitchResponse response) {
                        if (DebugLog.isDebug) {
                            DebugLog.info("RecentWeek", "getRecentWeekSwitchState2");
                        }
                        // Defaults to true: a null response from the 500 ms timeout fallback, or a
                        // status other than 1, keeps the switch on; only status 1 uses the server
                        // value, where 1 means on.
                        boolean switchState = true;
                        if (response != null) {
                            if (response.getStatus() == 1) {
                                if (DebugLog.isDebug) {
                                    DebugLog.info("RecentWeek", "getRecentWeekSwitchState3");
                                }
                                switchState = response.getSwitchState() == 1;
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("reweekswitch", switchState);
                        openSettingMsgFragment(bundle);
                    }
                });
    }

    /**
     * A null bundle adds no extras, so the screen finds no "reweekswitch" key.
     */
    private void openSettingMsgFragment(Bundle bundle) {
        Intent intent = new Intent(context, SettingMsgFragment.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Only the latest query's subscription is tracked, so only that one is cancelled.
     */
    public void release() {
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
    }

}
