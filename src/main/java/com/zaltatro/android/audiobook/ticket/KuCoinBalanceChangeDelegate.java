/*
 * Keeps one listener informed whenever the wallet coin balance may have changed. attach registers
 * a broadcast receiver for two actions and, if the user is logged in, starts a BalanceSyncer sync
 * on an io thread whose completion notifies the listener on the main thread with false. A
 * balance-change broadcast also notifies with false, while a pay-finished broadcast notifies with
 * true. detach unregisters the receiver and cancels the sync, so attach and detach are meant to be
 * called in pairs.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.wallet.coin.balance.BalanceSyncer;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description: 听书 酷币余额变化管理类
 */
public class KuCoinBalanceChangeDelegate {

    /**
     * Holds the running balance sync; queryBalance replaces it and detach cancels it.
     */
    private Subscription subscription;
    private final String TAG = "KuCoinBalanceChangeDelegate";

    private BalanceChangeListener listener;
    /**
     * Maps each broadcast action to the flag passed on: balance change gives false and pay
     * finished gives true. Actions are compared case-insensitively, and any other action is
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.wallet_balance_change".equalsIgnoreCase(action)) {
                notifyBalanceChanged(false);
            } else if ("com.zaltatro.android.action.user_pay_finished".equalsIgnoreCase(action)) {
                notifyBalanceChanged(true);
            }
        }
    };

    public KuCoinBalanceChangeDelegate() {
    }

    public void attach() {
        // Registering before the sync starts means broadcasts sent while the sync runs also reach
        // the listener.
        registerReceiver();
        queryBalance();
        if (DebugLog.isDebug)
            DebugLog.debug(TAG, "onAttachedToWindow");
    }

    public void detach() {
        unregisterReceiver();
        SubscriptionUtils.unsubscribe(subscription);
        if (DebugLog.isDebug)
            DebugLog.debug(TAG, "onDetachedFromWindow");
    }

    private void queryBalance() {
        // Cancels any earlier sync first, so repeated attach calls leave at most one sync running.
        // When the user is logged out, it returns after cancelling without starting a new sync.
        SubscriptionUtils.unsubscribe(subscription);
        if (!UserPrefs.isLoggedIn())
            return;
        subscription = Observable
                .create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object t) {
                        // Runs on an io thread because of subscribeOn. The empty string it emits
                        // is only a signal, and the listener receives false, the same as for a
                        // balance-change broadcast.
                        BalanceSyncer syncer = new BalanceSyncer();
                        syncer.sync(KGCommonApplication.getContext());
                        ((Subscriber) t).onNext("");
                        ((Subscriber) t).onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        notifyBalanceChanged(false);
                    }
                });
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.wallet_balance_change");
        filter.addAction("com.zaltatro.android.action.user_pay_finished");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(receiver);
    }

    /**
     * With no listener set, the change is only logged.
     */
    protected void notifyBalanceChanged(boolean inCoinOperation) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "onKuCoinChanged:" + inCoinOperation);
        }
        if (listener != null) {
            listener.onBalanceChanged(inCoinOperation);
        }
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setListener(BalanceChangeListener listener) {
        this.listener = listener;
    }

    public interface BalanceChangeListener {
        void onBalanceChanged(boolean inPayOperation);
    }
}
