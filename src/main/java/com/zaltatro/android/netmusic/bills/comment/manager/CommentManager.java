package com.zaltatro.android.netmusic.bills.comment.manager;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the running comment and list requests of a page so that the page can stop them all when
 * it goes. {@link #getInstance()} is the one shared by the pages that release it when they close;
 * {@link #create()} gives a page one of its own.
 */
public class CommentManager {
    private static CommentManager instance;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static synchronized CommentManager getInstance() {
        if (instance == null) {
            instance = new CommentManager();
        }
        return instance;
    }

    public static CommentManager create() {
        return new CommentManager();
    }

    public synchronized void addSubscription(Subscription subscription) {
        if (subscription == null) {
            return;
        }
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    public void add(Subscription subscription) {
        addSubscription(subscription);
    }

    /** Stops every held request; the holder takes new ones afterwards. */
    public synchronized void clear() {
        subscriptions.clear();
    }

    public void release() {
        clear();
    }
}
