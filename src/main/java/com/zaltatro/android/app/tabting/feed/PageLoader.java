/*
 * Base for the feed loaders. It keeps fetched entries in items, a cursor position marking how far
 * createResult has consumed them, and two side lists, newItems and pendingItems, holding entries
 * already handed out. Subclasses fill items from responses and read it through the cursor, while
 * clearItems, removeNewItems and removeItem reset or step back the cursor as they shrink the
 * lists.
 */
package com.zaltatro.android.app.tabting.feed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.x.queue.data.command.QueueCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.BaseResponse;

import rx.subscriptions.CompositeSubscription;

public abstract class PageLoader<T, Req extends QueueCommand, Resp extends BaseResponse> {
    protected List<T> items = new ArrayList<>();
    protected List<T> newItems = new ArrayList<>();
    protected List<T> pendingItems = new ArrayList<>();
    protected int position;

    /**
     * Recreated by getSubscription once release has nulled it, or once it has been unsubscribed.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    public CompositeSubscription getSubscription() {
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        return subscriptions;
    }

    /**
     * clearItems is dispatched to the subclass, so loaders that reset their page counter there do
     * so here too.
     */
    public void replaceItems(List<T> items) {
        clearItems();
        addItems(items);
    }

    public void addItems(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * p must lie between 0 and the current size, or addAll throws IndexOutOfBoundsException.
     */
    public void insertItems(int p, List<T> items) {
        if (items != null) {
            this.items.addAll(p, items);
        }
    }

    public void addNewItems(List<T> items) {
        if (items != null) {
            this.newItems.addAll(items);
        }
    }

    public void addPendingItems(List<T> items) {
        if (items != null) {
            this.pendingItems.addAll(items);
        }
    }

    public void setPendingItems(List<T> items) {
        pendingItems.clear();
        if (items != null) {
            pendingItems.addAll(items);
        }
    }

    public void clearItems() {
        this.items.clear();
        this.newItems.clear();
        this.pendingItems.clear();
        this.position = 0;
    }

    /**
     * removeAll drops every entry of items that equals one in newItems, then the cursor restarts
     * at 0.
     */
    public void removeNewItems() {
        this.items.removeAll(newItems);
        this.newItems.clear();
        this.pendingItems.clear();
        position = 0;
    }

    /**
     * Each list loses only its first equal entry.
     */
    public void removeItem(T item) {
        if (items.size() > 0 && items.contains(item)) {
            items.remove(item);
        }
        if (newItems.size() > 0 && newItems.contains(item)) {
            newItems.remove(item);
        }
        if (pendingItems.size() > 0 && pendingItems.contains(item)) {
            pendingItems.remove(item);
        }
        // The cursor steps back one even when the item was found in no list, and never goes below
        // 0.
        position--;
        if (position < 0) {
            position = 0;
        }
    }

    public void release() {
        clearItems();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    /**
     * The getters return the live lists, so changes made by callers affect the loader.
     */
    public List<T> getNewItems() {
        return newItems;
    }

    public List<T> getPendingItems() {
        return pendingItems;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean hasMore() {
        return false;
    }

    public abstract JSONObject buildJson(PlayQueueState queueState, boolean order, QueueItem queueItem);

    public abstract TabModel createResult(int mode, QueueItem queueItem);

    /**
     * Sort index given to every model the shown loaders build; 0 unless overridden.
     */
    public int getBasePage() {
        return 0;
    }

    public abstract boolean applyResponse(Req command, Resp response, int mode, int index);

    public abstract void onResponse(PlayQueueState queueState, Req command, Resp response);
}
