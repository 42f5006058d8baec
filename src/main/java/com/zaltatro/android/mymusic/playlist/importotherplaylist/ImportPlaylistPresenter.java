/*
 * Loads an imported playlist from a URL and falls back through a queue of pending URLs when one
 * fails. addPendingUrl keeps the queue newest first without duplicates. fetchPlaylist loads on a
 * computation thread and handles the result on the main thread. A successful load with songs opens
 * the result page. Any other outcome drops the URL and retries the queue head, showing the error
 * only when the queue runs out.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist;

import android.text.TextUtils;

import com.zaltatro.android.mymusic.playlist.importotherplaylist.entity.ImportPlaylistResult;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.protocol.ImportPlaylistLoader;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImportPlaylistPresenter implements ImportPlaylistContract.Presenter {
    private ImportPlaylistContract.View view;
    /**
     * Pending URLs with the newest at index 0; every retry in fetchPlaylist takes index 0.
     */
    private ArrayList<String> playlists;
    public ImportPlaylistPresenter(ImportPlaylistContract.View view) {
        this.view = view;
        playlists = new ArrayList<String>();
    }

    @Override
    public void addPendingUrl(String url) {
        if(playlists.contains(url)){
           return;
        }
        // Inserting at the front means the latest URL is tried first, e.g. adding a then b gives
        // [b, a].
        playlists.add(0,  url);
    }

    @Override
    public void fetchPlaylist(final String url) {
        if (DebugLog.isDebug) DebugLog.log("zhpu_url", "which " + url);
        // subscribeOn applies to the whole chain, so waitForfirstStart and loader.load both run on
        // the computation scheduler, not on the caller's thread.
        Observable.just((Object) null).map(new Func1<Object, ImportPlaylistResult>() {
            @Override
            public ImportPlaylistResult call(Object o) {
                view.waitForfirstStart();
                ImportPlaylistLoader loader = new ImportPlaylistLoader();
                return loader.load(url);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ImportPlaylistResult>() {

            @Override
            public void call(ImportPlaylistResult result) {
                onResult(result);
            }

            public void onResult(ImportPlaylistResult result) {
                // Status 1 with zero songs is treated like a failure. Example: with queue [b, a],
                // b fails, so b is removed and a is fetched; if a also fails the queue is empty
                // and a's error code and message go to showErrView.
                if (result.getStatus() == 1) {

                    if(result.getSongCount() ==0 ){
                        playlists.remove(url);
                        // An empty string at the head ends the retries just as an empty queue
                        // does.
                        if(playlists.size() != 0 && !TextUtils.isEmpty(playlists.get(0))){
                            fetchPlaylist(playlists.get(0));
                        } else {
                            view.showErrView(result.getErrorCode(), result.getErrorMessage());
                        }

                    } else {
                        view.startResultFragment(result);
                    }

                } else {
                    playlists.remove(url);
                    if(playlists.size() ==0 || TextUtils.isEmpty(playlists.get(0))) {
                        view.showErrView(result.getErrorCode(), result.getErrorMessage());
                    } else {
                        fetchPlaylist(playlists.get(0));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                onError(e);
            }

            public void onError(Throwable e) {
            }
        });
    }

}
