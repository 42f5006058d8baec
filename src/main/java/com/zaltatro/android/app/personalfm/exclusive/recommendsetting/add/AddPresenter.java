package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Lists the sources of the add-songs page: recent plays (type 1) and local songs (type 2) with
 * their counts, then the self-built playlists (type 4) under their title (type 3) and the
 * collected ones (type 6) under theirs (type 5). A selected source opens AddSongFragment with
 * the source and the songs already locked, as the page was given them.
 */
public class AddPresenter implements AddContract.Presenter {
    /** The cloud playlists of the signed-in user (KGPlayListDao's position 2). */
    private static final int CLOUD_POSITION = 2;

    private final DelegateFragment fragment;
    private final AddContract.View view;

    public AddPresenter(DelegateFragment fragment, AddContract.View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void start() {
        Observable.create(new Observable.OnSubscribe<List<SongSource>>() {
            @Override
            public void call(Subscriber<? super List<SongSource>> subscriber) {
                subscriber.onNext(loadSources());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SongSource>>() {
                    @Override
                    public void call(List<SongSource> sources) {
                        view.showSources(sources);
                        view.setEmptyVisible(sources.isEmpty());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.setEmptyVisible(true);
                    }
                });
    }

    private List<SongSource> loadSources() {
        List<SongSource> sources = new ArrayList<>();
        sources.add(new RecentPlaySongSource(DownloadCacheDao.queryAll().size()));
        List<?> localMusics = LocalMusicHelper.getLocalMusics(false);
        sources.add(new LocalMusicSongSource(localMusics == null ? 0 : localMusics.size()));
        addPlaylists(sources, 0, 3, 4);
        addPlaylists(sources, 1, 5, 6);
        return sources;
    }

    /** The playlists of one list type (0 self-built, 1 collected) under their section title. */
    private void addPlaylists(List<SongSource> sources, int listType, int titleType, int itemType) {
        List<Playlist> playlists = KGPlayListDao.getPlaylistsByType(CLOUD_POSITION, listType);
        if (playlists == null || playlists.isEmpty()) {
            return;
        }
        sources.add(new DefaultSongSource(titleType));
        for (Playlist playlist : playlists) {
            sources.add(new PlaylistSongSource(playlist, itemType));
        }
    }

    @Override
    public void onSourceSelected(SongSource source) {
        Bundle bundle = new Bundle();
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            bundle.putAll(arguments);
        }
        bundle.putSerializable("BUNDLE_KEY_SONG_SOURCE", source);
        fragment.startFragment(AddSongFragment.class, bundle);
    }

    /** No song search page exists for the recommend settings, so this opens nothing. */
    @Override
    public void openSearch() {
    }
}
