/*
 * Serves the View2 requests by running database, download-manager and helper work on the io
 * scheduler and handing each result to the Presenter callback on the main thread. attachView must
 * come first, because every pipeline reports through the stored callback. The follow-state, album
 * and local-audio loaders call waitForFragmentFirstStart on the worker before they return, so
 * those results are not emitted until that call returns. The last local-audio result is kept in
 * localMusicList. detachView goes through onDestroy.
 */
package com.zaltatro.android.audiobook.asset.download.presenter;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.asset.download.helper.AudioBookHolder;
import com.zaltatro.android.audiobook.asset.download.manager.AudioDownloadManager;
import com.zaltatro.android.audiobook.detail.helper.AudioDetailHelper;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.common.entity.AudioListResult;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.LocalProgramAudio;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.protocol.ProgramDetailSaver;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProgramDownloadPresenter extends com.zaltatro.android.audiobook.BasePresenter implements ProgramDownloadContract.View2 {
    private ProgramDownloadContract.Presenter view;
    /**
     * The last list delivered by showLocalAudios, replaced on the main thread after each load and
     * set to null when a load fails.
     */
    public ArrayList<LocalMusic> localMusicList;

    @Override
    public void attachView(final ProgramDownloadContract.Presenter view) {
        this.view = view;
        this.view.setPresenter(this);
    }


    @Override
    public void showAudioCount(final int folderId) {
        addSubscription(rx.Observable.just(folderId)
                .map(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer folderId) {
                        // The follow check uses the current valid user id, and the wait call runs
                        // after the query but before the result leaves the worker.
                        boolean res=ProgramFollowDb.isFollowing(UserPrefs.getValidUserId(), folderId);
                        view.waitForFragmentFirstStart();
                        return res;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean res) {
                        view.showResult(res);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed query is reported the same way as "not following": as false.
                        view.showResult(false);
                    }
                }));
    }

    @Override
    public void showMovedAudios(final List<LocalProgramAudio> moveAudios, final String sortKey, final long newAlbumId) {
        // Returns early with no work when CollectionUtils.isNotEmpty reports false for the list or
        // when sortKey is null or "".
        if (!CollectionUtils.isNotEmpty(moveAudios) || TextUtils.isEmpty(sortKey)) return;

        addSubscription(rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The integer returned by moveAudios is handed to showAudioDeleted as the new sort
                // key.
                int newSortKey = AudioDetailHelper.moveAudios(moveAudios, sortKey, newAlbumId);
                subscriber.onNext(newSortKey);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer newSortKey) {
                        view.showAudioDeleted(newSortKey);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed move is dropped and showAudioDeleted is not called.
                    }
                }));


    }

    @Override
    public void showDeletedAudios(final List<LocalProgramAudio> deletedList) {
        // Returns early when CollectionUtils.isNotEmpty reports false, so showDeleteDone is not
        // called for an empty or null list.
        if (!CollectionUtils.isNotEmpty(deletedList))
            return;

        addSubscription(rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                AudioDetailHelper.syncAudios(deletedList);
                // The null value is only a completion signal, and the success action ignores it.
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        view.showDeleteDone();
                    }
                }));
    }

    @Override
    public void showAlbum(final int albumId) {
        addSubscription(rx.Observable.just(albumId)
                .map(new Func1<Integer, SingerAlbum>() {
                    @Override
                    public SingerAlbum call(Integer albumId) {
                        ProgramDetailSaver saver = new ProgramDetailSaver();
                        // The album is read from ProgramDetailSaver, and a null album is passed on
                        // to showAlbumDetail unchanged.
                        SingerAlbum album = saver.getAlbum(albumId);
                        view.waitForFragmentFirstStart();
                        return album;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingerAlbum>() {
                    @Override
                    public void call(SingerAlbum album) {
                        view.showAlbumDetail(album);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The callback receives null both on failure and when no album was found,
                        // so it cannot tell the two apart.
                        view.showAlbumDetail(null);
                    }
                }));

    }

    @Override
    public void showLocalAudios(final String source, final int mode, final String sortKey) {
        addSubscription(rx.Observable.create(new rx.Observable.OnSubscribe<AudioListResult>() {
            @Override
            public void call(Subscriber<? super AudioListResult> subscriber) {
                // The steps run in this order on the worker: filter and sort, bind, cache, stamp
                // the sort key, sync, wait for the fragment, then emit.
                ArrayList<LocalProgramAudio> audios = filterAudiosByCategory(source, mode);
                AudioBookHolder.bindAudios(audios);
                AudioBookCache.cacheAudios(audios);
                for (LocalMusic localMusic : audios) {
                    // Every audio in the result gets the same sortKey, which overwrites whatever
                    // value it had.
                    localMusic.setSortKey(sortKey);
                }
                AudioListResult audioListResult= new AudioListResult<>();
                audioListResult.setList(audios);
                AudioDetailHelper.syncAudios(audios);
                view.waitForFragmentFirstStart();
                subscriber.onNext(audioListResult);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AudioListResult>() {
                    @Override
                    public void call(AudioListResult audioListResult) {
                        // localMusicList is only written here on the main thread, after the worker
                        // has finished.
                        localMusicList = audioListResult.getList();
                        view.showAudios(audioListResult, mode);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        localMusicList = null;
                        // The callback still receives the mode, with a null result to signal the
                        // failure.
                        view.showAudios(null, mode);
                    }
                })
        );
    }

    // Keeps only the downloaded audios of the given category, ordered by their sort index.
    private ArrayList<LocalProgramAudio> filterAudiosByCategory(final String source, int mode) {
        ArrayList<LocalProgramAudio> list;
        // The removals and the sort below act on the list object returned here.
        list = AudioDownloadManager.getInstance().getAudioList();

        ListIterator<LocalProgramAudio> iterator = list.listIterator();
        while (iterator.hasNext()) {
            LocalProgramAudio localMusic = iterator.next();
            String category = LocalMusicHelper.getCategory(localMusic);
            // An audio is kept only when its category equals source. For example, with source "A"
            // and categories A, B, A, two audios remain. A null category would throw here.
            if (!category.equals(source)) {
                iterator.remove();
            }
        }

        // Sorts in ascending sort index, so indices 5, 2, 9 become 2, 5, 9. Comparing instead of
        // subtracting cannot overflow, and Collections.sort is stable, so equal indices keep the
        // order left by the filter.
        Collections.sort(list, new Comparator<LocalProgramAudio>() {
            @Override
            public int compare(LocalProgramAudio lhs, LocalProgramAudio rhs) {
                int i = lhs.getSortIndex();
                int j = rhs.getSortIndex();
                if (i < j) return -1;
                return i == j ? 0 : 1;
            }
        });
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** The screen is going away: the work still running for it is dropped. */
    @Override
    public void detachView() {
        // Detaching does nothing more than onDestroy does.
        onDestroy();
    }

}
