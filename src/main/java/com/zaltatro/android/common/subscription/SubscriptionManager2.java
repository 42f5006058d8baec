package com.zaltatro.android.common.subscription;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The Rx work of one owner (a page, a delegate), cancelled together when the owner ends. create()
 * gives an owner its own; getInstance() is the app-wide one for work that no page owns.
 */
public class SubscriptionManager2 {

    private static final SubscriptionManager2 INSTANCE = new SubscriptionManager2();

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static SubscriptionManager2 create() {
        return new SubscriptionManager2();
    }

    public static SubscriptionManager2 getInstance() {
        return INSTANCE;
    }

    /** Keeps the work until it is cancelled; after release() new work is cancelled at once. */
    public synchronized void add(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    public void addSubscription(Subscription subscription) {
        add(subscription);
    }

    /** Cancels the work held so far; new work can still be added. */
    public synchronized void clear() {
        subscriptions.clear();
    }

    public void unsubscribeAll() {
        clear();
    }

    public void cancelAll() {
        clear();
    }

    /** Cancels the work held so far and, from now on, any work added. */
    public synchronized void unsubscribe() {
        subscriptions.unsubscribe();
    }

    public void release() {
        unsubscribe();
    }
}
