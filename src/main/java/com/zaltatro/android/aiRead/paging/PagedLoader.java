package com.zaltatro.android.aiRead.paging;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads a list page by page (the first page again, then the next ones) and tells its listeners
 * about each page: the main listener (setListener) first, then the ones added. Releasing it stops
 * the loads still running.
 */
public abstract class PagedLoader {

    /** Hears the pages a loader brings. */
    public interface PageListener {
        void onFirstPage(OpusPageEvent event);

        void onNextPage(OpusPageEvent event);
    }

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final List<PageListener> listeners = new ArrayList<>();
    private PageListener listener;

    public abstract boolean hasMorePages();

    public abstract boolean loadFirstPage();

    public abstract boolean loadNextPage();

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void addListener(PageListener added) {
        if (added != null && !listeners.contains(added)) {
            listeners.add(added);
        }
    }

    public void removeListener(PageListener removed) {
        listeners.remove(removed);
        if (listener == removed) {
            listener = null;
        }
    }

    protected void addSubscription(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    /** A page's answer came in, before it is handed on; a loader that keeps track of answers overrides it. */
    protected void onResponse() {
    }

    protected void postFirstPageEvent(OpusPageEvent event) {
        for (PageListener l : targets()) {
            l.onFirstPage(event);
        }
    }

    protected void postNextPageEvent(OpusPageEvent event) {
        for (PageListener l : targets()) {
            l.onNextPage(event);
        }
    }

    /** The main listener, then the added ones, each once. */
    private List<PageListener> targets() {
        List<PageListener> all = new ArrayList<>();
        if (listener != null) {
            all.add(listener);
        }
        for (PageListener l : listeners) {
            if (!all.contains(l)) {
                all.add(l);
            }
        }
        return all;
    }

    public void release() {
        subscriptions.clear();
        listeners.clear();
        listener = null;
    }
}
