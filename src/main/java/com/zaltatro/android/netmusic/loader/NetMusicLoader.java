package com.zaltatro.android.netmusic.loader;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Per page (keyed by the fragment's class name), answers whether the song of an open "more" menu
 * has an accompaniment. A page registers its loader when created and unregisters it when its view
 * goes; the menus of that page find the loader by the same name, and ignore an answer that is no
 * longer about the latest song asked.
 */
public class NetMusicLoader {

    /** Told on the main thread: the loader, the answer and the hash that was asked about. */
    public interface NetMusicLoadCallback {
        void onLoaded(NetMusicLoader loader, boolean result, String hash);
    }

    /** The same callback under the name some lists use. */
    public interface LoadCallback extends NetMusicLoadCallback {
    }

    private static final Map<String, NetMusicLoader> LOADERS = new HashMap<>();

    private final String tag;
    private final NetMusicCallback query;
    private String latestHash;
    private Subscription subscription;

    NetMusicLoader(String tag, NetMusicCallback query) {
        this.tag = tag;
        this.query = query;
    }

    public static synchronized void register(String tag, NetMusicCallback query) {
        unregister(tag);
        if (tag != null && query != null) {
            LOADERS.put(tag, new NetMusicLoader(tag, query));
        }
    }

    public static synchronized void unregister(String tag) {
        NetMusicLoader loader = LOADERS.remove(tag);
        if (loader != null) {
            loader.cancel();
        }
    }

    /** Stops the page's pending question; the loader stays registered. */
    public static synchronized void cancelByTag(String tag) {
        NetMusicLoader loader = LOADERS.get(tag);
        if (loader != null) {
            loader.cancel();
        }
    }

    /** The page's loader, or null when the page registered none. */
    public static synchronized NetMusicLoader getLoader(String tag) {
        return LOADERS.get(tag);
    }

    public static NetMusicLoader getInstance(String tag) {
        return getLoader(tag);
    }

    public static NetMusicLoader forClass(String tag) {
        return getLoader(tag);
    }

    public String getTag() {
        return tag;
    }

    /**
     * Asks about the song with this hash and mix id; song and extra only name the request in
     * logs. A later call makes earlier answers stale (see {@link #isLatest}).
     */
    public void load(Object song, final String hash, final long mixId, Object extra,
                     final NetMusicLoadCallback callback) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        latestHash = hash;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.just(hash)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String h) {
                        return query.query(h, mixId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (callback != null) {
                            callback.onLoaded(NetMusicLoader.this, result != null && result, hash);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onLoaded(NetMusicLoader.this, false, hash);
                        }
                    }
                });
    }

    public void loadAccompany(Object song, String hash, long mixId, Object extra,
                              NetMusicLoadCallback callback) {
        load(song, hash, mixId, extra, callback);
    }

    /** Whether hash is the song asked about last. */
    public boolean isLatest(String hash) {
        return hash != null && hash.equals(latestHash);
    }

    public boolean isCurrentKey(String hash) {
        return isLatest(hash);
    }

    void cancel() {
        latestHash = null;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
