package com.zaltatro.android.app.common.comment.helper;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.framework.common.utils.DataCallback2;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads the comment draft that a page keeps for a commented item (by the comment module's code and
 * the item's hash) off the main thread, and drops the pending load of a page that goes away.
 */
public class CommentParams {
    private final Map<Object, Subscription> loads = new HashMap<>();

    /**
     * Hands callback the hash of the draft cached for (code, hash) on the main thread, or "" when no
     * draft is cached. A load that owner still has pending is dropped first.
     */
    public void loadCommentCache(Object owner, final String code, final String hash, final DataCallback2 callback) {
        detach(owner);
        Subscription subscription = rx.Observable.just(hash)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String itemHash) {
                        CommentKeyboardCache cache = CommentKeyboardCache.getInstance();
                        CommentContentEntity draft = cache.getContent(cache.buildCacheKey(code, null, itemHash));
                        return draft == null || draft.getHash() == null ? "" : draft.getHash();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String loadedHash) {
                        if (callback != null) {
                            callback.onData(loadedHash);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onData("");
                        }
                    }
                });
        synchronized (loads) {
            loads.put(owner, subscription);
        }
    }

    /** Drops the pending load of owner. */
    public void detach(Object owner) {
        Subscription subscription;
        synchronized (loads) {
            subscription = loads.remove(owner);
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /** The page owner goes away: its pending load is dropped. */
    public void release(Object owner) {
        detach(owner);
    }
}
