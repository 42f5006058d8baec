/*
 * Loads the audio-identify history for the music page and deletes entries from it. load reads all
 * records and their music on an IO thread, then hands both lists to the view on the main thread.
 * remove deletes one stored record by id off the main thread, then updates both lists and the
 * view. The two lists are shared state kept in step by remove. Every subscription is stored, so
 * destroy can clear them all and detach the view.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.framework.database.GoHotConfig;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HistoryMusicPresenter implements HistoryPresenter {

    private HistoryView view;
    private SubscriptionManager2 subscriptions;

    /**
     * Holds every wrapper as loaded; musicList holds only the music of wrappers that have some, so
     * indexes in the two lists can differ.
     */
    private ArrayList<MusicWrapper> wrapperList = new ArrayList<>();
    private ArrayList<KGMusic> musicList;

    public HistoryMusicPresenter(HistoryView view) {
        this.view = view;
        this.subscriptions = SubscriptionManager2.create();
    }

    @Override
    public void load() {
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        wrapperList = GoHotConfig.getAllRecords();
                        FeesManager.getInstance().with(wrapperList).load(false);
                        musicList = toMusics(wrapperList);
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // A view detached by destroy gets no callback.
                        if (view != null) view.showHistory(wrapperList, musicList);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Finds the wrapper whose music is, by identity, the music at the position, because toMusics
     * skips wrappers without music. E.g. wrappers [A without music, B with m1] give musicList
     * [m1], so remove(0) starts at A and the loop picks B. load must have finished first, since
     * musicList is set only there.
     */
    @Override
    public void remove(final int position) {
        final KGMusic music = musicList.get(position);
        MusicWrapper found = wrapperList.get(position);
        for (MusicWrapper w : wrapperList) {
            if (w.getMusic() == music) {
                found = w;
                break;
            }
        }
        final MusicWrapper wrapper = found;
        Subscription subscription = Observable.just(wrapper)
                .subscribeOn(Schedulers.io())
                .map(new Func1<MusicWrapper, Object>() {
                    @Override
                    public Object call(MusicWrapper w) {
                        // Deletes the stored row by record id of the wrapper holding the music at
                        // the given position; the lists are updated on the main thread.
                        GoHotConfig.delete(w.getRecordId());
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        wrapperList.remove(wrapper);
                        musicList.remove(music);
                        if (view != null) view.updateHistory(musicList);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * The view is cleared first, so any still-pending work shows nothing; then the stored
     * subscriptions are cleared.
     */
    @Override
    public void destroy() {
        view = null;
        subscriptions.clear();
    }

    /**
     * Collects each wrapper's non-null music and sets its source type to 6 in place; a null list
     * yields an empty one.
     */
    private ArrayList<KGMusic> toMusics(ArrayList<MusicWrapper> wrappers) {
        ArrayList<KGMusic> musicList = new ArrayList<>();
        if (wrappers != null) {
            for (int i = 0; i < wrappers.size(); i++) {
                if (wrappers.get(i).getMusic() != null) {
                    wrappers.get(i).getMusic().setSourceType(6);
                    musicList.add(wrappers.get(i).getMusic());
                }
            }
        }
        return musicList;
    }
}
