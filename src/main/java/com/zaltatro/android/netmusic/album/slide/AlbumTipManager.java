/*
 * Keeps one shared album tip and delivers it to registered listeners, first from a local JSON
 * store and then from a network fetch. requestTip drives the flow: it loads the stored tip on an
 * io thread, dispatches it on the main thread, fetches a fresh tip on io, saves it and may raise
 * the preference "new" flag, then dispatches the network result on the main thread. currentTip
 * keeps the last dispatched tip, so later requests replay it without a fetch for as long as it is
 * non-null. dismissTip clears the flag and notifies listeners.
 */
package com.zaltatro.android.netmusic.album.slide;

import com.zaltatro.android.netmusic.album.slide.api.TipApi;
import com.zaltatro.android.netmusic.album.slide.data.AlbumTipResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumTipManager {

    public interface TipListener {
        void onDismiss();

        /**
         * fromCache is true for the tip read from local storage and false for the network result;
         * tipBean may be null when a source yields no tip.
         */
        void onTipChanged(AlbumTipResult.DataBean tipBean, boolean fromCache);
    }

    private Subscription subscription;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AlbumTipManager instance = null;
    private List<TipListener> listeners = new ArrayList<>();
    private boolean requesting;
    /**
     * lastNetTip holds the tip loaded from storage at the start of a request, and updateNewFlag
     * compares the fetched slave title against it.
     */
    private AlbumTipResult.DataBean currentTip, lastNetTip;
    /**
     * Source flag of currentTip, replayed when requestTip short-circuits.
     */
    private boolean fromCache;

    /**
     * A file in the app's files directory; saveTip and loadTip keep the tip there as one JSON
     * string under album_key.
     */
    private KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext().getFilesDir(), "slide_album_store_tip"));

    private AlbumTipManager() {

    }

    public static AlbumTipManager getInstance() {
        if (instance == null) {
            synchronized (AlbumTipManager.class) {
                if (instance == null) {
                    instance = new AlbumTipManager();
                }
            }
        }
        return instance;
    }

    public void addListener(TipListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(TipListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void cancelRequest() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Reports the preference flag that updateNewFlag raises and dismissTip clears.
     */
    public boolean hasTipShown() {
        return PreferenceManager2.getInstance().isAlbumTipNew();
    }

    private void updateNewFlag(AlbumTipResult.DataBean netTip) {
        // Raises the flag only for a non-empty slave title that differs from the stored one. A
        // stored "A" and a fetched "B" sets it, while fetching "A" again leaves it as it is.
        // Nothing here sets it false.
        if (netTip != null && !StringUtils.isEmpty(netTip.getSlave_title()) &&
                ((lastNetTip == null || !netTip.getSlave_title().equals(lastNetTip.getSlave_title())))) {
            PreferenceManager2.getInstance().setAlbumTipNew(true);
        }
    }

    public void dismissTip() {
        // The flag is cleared before notifying, so listeners reacting to onDismiss already see
        // hasTipShown return false.
        PreferenceManager2.getInstance().setAlbumTipNew(false);
        for (TipListener tipListener : listeners) {
            if (tipListener != null) {
                tipListener.onDismiss();
            }
        }
    }

    private void saveTip(AlbumTipResult.DataBean tip) {
        if (tip != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("album_title", tip.getMaster_title());
                jsonObject.put("album_tip", tip.getSlave_title());
                // album_show holds the integer open status, which loadTip reads back with getInt.
                jsonObject.put("album_show", tip.getOpen_status());
                store.put("album_key", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AlbumTipResult.DataBean loadTip() {
        // Any parse failure, such as a missing key or malformed JSON, is logged and yields null,
        // the same result as an empty store.
        try {
            String str = store.get("album_key");
            if (!StringUtils.isEmpty(str)) {
                JSONObject jsonObject = new JSONObject(str);
                AlbumTipResult.DataBean tip = new AlbumTipResult.DataBean();
                tip.setMaster_title(jsonObject.getString("album_title"));
                tip.setSlave_title(jsonObject.getString("album_tip"));
                tip.setOpen_status(jsonObject.getInt("album_show"));
                return tip;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void dispatchTip(AlbumTipResult.DataBean tip, boolean fromCache) {
        this.currentTip = tip;
        this.fromCache = fromCache;
        for (TipListener tipListener : listeners) {
            if (tipListener != null) {
                tipListener.onTipChanged(tip, fromCache);
            }
        }
    }

    public void requestTip() {
        // A tip from an earlier dispatch is replayed with its original source flag, so no network
        // call happens until a dispatch leaves currentTip null.
        if (currentTip != null) {
            dispatchTip(currentTip, fromCache);
            return;
        }
        // Only one pipeline runs at a time, and overlapping calls are dropped.
        if (requesting) {
            return;
        }
        requesting = true;
        cancelRequest();
        // Deliver the cached tip first, then refresh it from the network
        subscription = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, AlbumTipResult.DataBean>() {
                    @Override
                    public AlbumTipResult.DataBean call(String param) {
                        return loadTip();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<AlbumTipResult.DataBean, AlbumTipResult.DataBean>() {
                    @Override
                    public AlbumTipResult.DataBean call(AlbumTipResult.DataBean cache) {
                        // The stored tip, possibly null, is dispatched before the network call and
                        // kept as lastNetTip so that updateNewFlag can tell whether the fetched
                        // title is new.
                        dispatchTip(cache, true);
                        lastNetTip = cache;
                        return cache;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<AlbumTipResult.DataBean, AlbumTipResult.DataBean>() {
                    @Override
                    public AlbumTipResult.DataBean call(AlbumTipResult.DataBean cache) {
                        // fetchTip blocks, so it runs on the io scheduler. A response counts only
                        // with status 1 and non-null data, and a valid one is persisted before it
                        // is dispatched.
                        AlbumTipResult netTip = TipApi.fetchTip();
                        if (netTip != null && netTip.getStatus() == 1 && netTip.getData() != null) {
                            saveTip(netTip.getData());
                            updateNewFlag(netTip.getData());
                            return netTip.getData();
                        } else {
                            // Returning null makes the final dispatch clear currentTip, so the
                            // next requestTip fetches again.
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when the subscription ends through completion, an error or
                        // cancelRequest, which lets a later requestTip start a new pipeline.
                        requesting = false;
                    }
                })
                .subscribe(new Action1<AlbumTipResult.DataBean>() {
                    @Override
                    public void call(AlbumTipResult.DataBean netTip) {
                        // Replaces the stored tip for listeners with the network result, or with
                        // null when the fetch failed.
                        dispatchTip(netTip, false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
}
