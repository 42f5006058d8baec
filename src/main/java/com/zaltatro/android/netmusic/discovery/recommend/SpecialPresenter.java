package com.zaltatro.android.netmusic.discovery.recommend;

import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads the recommended playlists (the recommendation module of the discovery page) for a
 * SpecialListView: off the main thread, handing each page to the view on it.
 */
public class SpecialPresenter {

    /** The discovery recommendation module of the playlists. */
    private static final int MODULE_ID = 1;

    private final SpecialListView view;
    private Subscription subscription;

    public SpecialPresenter(SpecialListView view) {
        this.view = view;
    }

    /** Asks for up to pageSize playlists; a failed request hands the view an empty page with none to follow. */
    public void load(final int pageSize) {
        release();
        subscription = Observable.just(pageSize).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, DiscoveryRecRequest.DiscoveryRecResponse>() {
                    @Override
                    public DiscoveryRecRequest.DiscoveryRecResponse call(Integer size) {
                        return new DiscoveryRecRequest(MODULE_ID).fetch(size, size);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DiscoveryRecRequest.DiscoveryRecResponse>() {
                    @Override
                    public void call(DiscoveryRecRequest.DiscoveryRecResponse response) {
                        ArrayList<DiscoveryRecRequest.RecPlaylistItem> items = new ArrayList<>();
                        if (response != null && response.status == 1 && response.items != null) {
                            items.addAll(response.items);
                        }
                        view.onSongsLoaded(items.size() >= pageSize, items);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onSongsLoaded(false, new ArrayList<DiscoveryRecRequest.RecPlaylistItem>());
                    }
                });
    }

    public void release() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
