package com.zaltatro.android.common.subscription;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The Rx work of one owner (a page, a delegate), cancelled together when the owner ends. create()
 * and getInstance() each give the caller its own: every caller keeps the one it gets and clears or
 * releases it when it ends, so one owner's release never cancels another's work.
 */
public class SubscriptionManager2 {

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static SubscriptionManager2 create() {
        return new SubscriptionManager2();
    }

    public static SubscriptionManager2 getInstance() {
        return create();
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
