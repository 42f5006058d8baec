/*
 * Keeps one process-wide registry of playlist import states keyed by id and fires a listener when
 * a registered import is complete. loadImportPlaylist fetches a batch on the io thread and passes
 * it back on the main thread to handleResult. handleResult stores the batch in the matching state
 * and then checks readiness. States must be registered before their results arrive, because
 * batches for unknown ids are dropped.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.protocol.ImportFetcher;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.protocol.ImportFetcher.ImportFetchResult;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.PlaylistImportState;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImportPlaylistManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile ImportPlaylistManager instance;
    /**
     * A later register with the same id replaces the earlier state.
     */
    private HashMap<Long, PlaylistImportState> holdersById = new HashMap<>();
    /**
     * Only one listener is held; setListener replaces any previous one, and null stops
     * notifications.
     */
    private ImportManagerListener listener;

    protected ImportPlaylistManager() {
    }


    public static ImportPlaylistManager getInstance(){
        if (instance  ==  null) {
            synchronized (ImportPlaylistManager.class) {
                if (instance == null) {
                    instance = new ImportPlaylistManager();
                }
            }
        }
        return instance;
    }

    public void register(PlaylistImportState holder) {
        holdersById.put(holder.getId(), holder);
    }

    public void updatePlaylist(long listId, Playlist playlist) {
        PlaylistImportState holder = holdersById.get(listId);
        if(holder != null) {
            holder.setPlaylist(playlist);
        }
    }

    public void handleResult(ImportFetchResult result) {
        if(result == null) {
            return;
        }

        long listId = result.getListId();
        PlaylistImportState holder = holdersById.get(listId);
        if (holder != null) {
            holder.putSongBatch(result);
            notifyIfReady(listId);
        }
    }

    /**
     * Fires only when the state reports both isAllLoaded and isFinished; otherwise, or with no
     * listener, nothing happens, and it can simply be called again later.
     */
    public void notifyIfReady(long listId) {
        PlaylistImportState holder = holdersById.get(listId);
        if (holder != null && holder.isAllLoaded() && holder.isFinished()) {
            if (listener != null) {
                listener.onPageReady(holder);
            }
        }
    }

    /**
     * The fetch receives url, listId, totalPage and total unchanged; a null result is ignored by
     * handleResult.
     */
    public void loadImportPlaylist(final String url, final long listId, final int totalPage, final long total) {
        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, ImportFetchResult>() {
            @Override
            public ImportFetchResult call(Object o) {
                ImportFetcher fetcher = new ImportFetcher();
                return fetcher.fetch(url, listId, totalPage, total);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ImportFetchResult>() {
            @Override
            public void call(ImportFetchResult o) {
                onFetched(o);
            }

            public void onFetched(ImportFetchResult kgMusics) {
                handleResult(kgMusics);
            }
        });
    }

    public void setListener(ImportManagerListener listener) {
        this.listener = listener;
    }

    public interface ImportManagerListener {
        void onPageReady(PlaylistImportState page);
    }

}
