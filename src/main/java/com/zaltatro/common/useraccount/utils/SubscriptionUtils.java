package com.zaltatro.common.useraccount.utils;

import rx.Subscription;

/** Helpers for RxJava subscriptions that may be null. */
public class SubscriptionUtils {

    /** Ends each subscription that is still subscribed; nulls are skipped. */
    public static void unsubscribe(Subscription... subscriptions) {
        if (subscriptions == null) {
            return;
        }
        for (Subscription s : subscriptions) {
            if (isActive(s)) {
                s.unsubscribe();
            }
        }
    }

    /** Ends each subscription of the list that is still subscribed; nulls are skipped. */
    public static void unsubscribe(java.util.List<? extends Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }
        for (Subscription s : subscriptions) {
            if (isActive(s)) {
                s.unsubscribe();
            }
        }
    }

    public static void unsubscribeAll(Subscription... subscriptions) {
        unsubscribe(subscriptions);
    }

    /** Whether the subscription exists and is still subscribed. */
    public static boolean isActive(Subscription subscription) {
        return subscription != null && !subscription.isUnsubscribed();
    }

    public static boolean isRunning(Subscription subscription) {
        return isActive(subscription);
    }

    public static boolean isSubscribed(Subscription subscription) {
        return isActive(subscription);
    }

    public static boolean isNullOrUnsubscribed(Subscription subscription) {
        return !isActive(subscription);
    }
}
