package com.zaltatro.android.audiobook;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the long-audio presenters: keeps the subscriptions that a presenter starts and ends them all when the
 * presenter is released (its screen goes away).
 */
public class BasePresenter {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void addSubscription(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    /** Called once the view is set up; a presenter with work to start then overrides it. */
    public void onInit() {
    }

    /** The view asks for its first data; a presenter that loads on its own then overrides it. */
    public void loadInitial() {
    }

    /** The view asks to play what it shows; a presenter with something to play overrides it. */
    public void play() {
    }

    /** The view asks to load its data again; a presenter that loads on its own overrides it. */
    public void reload() {
    }

    public void unsubscribe() {
        subscriptions.clear();
    }

    public void onDestroy() {
        unsubscribe();
    }

    public void release() {
        unsubscribe();
    }

    public void destroy() {
        unsubscribe();
    }

    public void detach() {
        unsubscribe();
    }
}
