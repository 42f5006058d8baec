package com.zaltatro.shortvideo.rx.manager;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps the subscriptions that the short-video pages start, so that leaving the short-video part
 * ends them all at once with {@link #release()}.
 */
public final class SubscriptionManager {
    private static final SubscriptionManager INSTANCE = new SubscriptionManager();

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private SubscriptionManager() {
    }

    public static SubscriptionManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the subscription until release; a null one is ignored. */
    public synchronized void add(Subscription subscription) {
        if (subscription == null) {
            return;
        }
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    /** Unsubscribes every kept subscription; later adds start a new set. */
    public synchronized void release() {
        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
    }
}
