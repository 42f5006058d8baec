/*
 * Runs each request off the main thread with RxJava and delivers the result to the view on the
 * main thread. The playlist and audiobook loads call view.onLoadFinished before handing over their
 * result, and hand over null on error. The play-state check is debounced: each call cancels the
 * previous delayed check, kept in the subscription field, before scheduling a new one. Every
 * subscription is also passed to the base class through addSubscription, and release only defers
 * to that base class.
 */
package com.zaltatro.android.audiobook.playstate.contract;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.playstate.PlayStateUtil;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.playlist.multiselect.AudioBookUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayStatePresenterImpl extends BasePresenter
        implements PlayStateContract.PlayStatePresenter {

    private PlayStateContract.PlayStateView view;
    /**
     * Holds the latest pending play-state check on its own, so checkPlayStateDelayed can cancel
     * just that one.
     */
    private Subscription subscription;

    public PlayStatePresenterImpl(PlayStateContract.PlayStateView view) {
        this.view = view;
    }

    @Override
    public void loadPlaylistItems(int albumId) {
        // Wrapping the album id in an Observable lets the database query in map run on the io
        // scheduler rather than on the caller's thread.
        addSubscription(Observable.just(Integer.valueOf(albumId))
                .map(new Func1<Integer, List<SongItem2>>() {
                    @Override
                    public List<SongItem2> call(Integer albumId) {
                        // onLoadFinished fires on the main thread just before the list is
                        // delivered. If the query throws, the view gets null.
                        List<SongItem2> playlist = PlaylistDao.queryList(
                                UserPrefs.getUserId(), 1, albumId);
                        return playlist;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SongItem2>>() {
                    @Override
                    public void call(List<SongItem2> items) {
                        view.onLoadFinished();
                        view.onPlaylistItemsLoaded(items);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path mirrors the success path, so the view always gets both
                        // callbacks in the same order.
                        view.onLoadFinished();
                        view.onPlaylistItemsLoaded(null);
                    }
                }));
    }

    @Override
    public void checkPlayStateDelayed(final SongItem2 songItem, long delayMs) {
        // Cancels the previous check before the field is replaced, so rapid calls leave only the
        // last one pending. For example, two calls made 100 ms apart with a 500 ms delay report
        // once, and only for the second song.
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
        subscription = Observable.just(songItem)
                .delay(delayMs, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Func1<SongItem2, Integer>() {
                    // state codes handed to the view: 1 and 3 while the album is current, else 2 or 0
                    @Override
                    public Integer call(SongItem2 item) {
                        // The view's current album must be the one PlayStateUtil treats as
                        // playing; only then does the service's playing flag choose between 1 and
                        // 3.
                        if (PlayStateUtil.isIndexPlaying(view.getCurrentAlbumId())) {
                            if (PlaybackServiceUtil.isPlaying(true)) {
                                return 1;
                            }
                            return 3;
                        }
                        // Otherwise only the presence of a song decides the code: a non-null item
                        // gives 2 and null gives 0.
                        if (item != null) {
                            return 2;
                        }
                        return 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        view.onPlayStateChecked(state);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure during the delay or the map is reported as state 0, the same
                        // code as having no current album and no song.
                        view.onPlayStateChecked(0);
                    }
                });
        // Registered with the base class as well, so it is tracked there alongside the load
        // subscriptions.
        addSubscription(subscription);
    }

    @Override
    public void loadAudioBooks(final SongItem2 songItem, final String bizType) {
        addSubscription(Observable.just(songItem)
                .subscribeOn(Schedulers.io())
                .map(new Func1<SongItem2, List<KGLongAudio>>() {
                    @Override
                    public List<KGLongAudio> call(SongItem2 item) {
                        // A null response becomes a null list, so the view gets null both when the
                        // fetch returns nothing and when it throws. songItem is passed back with
                        // either outcome.
                        AlbumAudioResponse response = AudioBookUtils.fetchAudioBookPage(item, bizType);
                        List<KGLongAudio> books = response != null ? response.getAudios() : null;
                        return books;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGLongAudio>>() {
                    @Override
                    public void call(List<KGLongAudio> audioBooks) {
                        view.onLoadFinished();
                        view.onAudioBooksLoaded(audioBooks, songItem);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onLoadFinished();
                        view.onAudioBooksLoaded(null, songItem);
                    }
                }));
    }

    @Override
    public void release() {
        // The subscription field is not cleared here; a later checkPlayStateDelayed still
        // unsubscribes the old value before replacing it.
        super.release();
    }
}
