/*
 * Fetches recommended songs for a music hash and reports the outcome to an attached
 * SearchRecommendSongView. The view must be set through attachView or setView before
 * loadRecommendSongs, because that method uses the view right away. The request runs on an IO
 * thread, and results come back on the main thread as loading, error, empty or a song list. The
 * one Subscription field holds the request so that detachView or destroy can cancel it.
 */
package com.zaltatro.android.netmusic.search.recommendsong;

import android.text.TextUtils;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.app.player.recommend.protocol.RecommendSongProtocol;
import com.zaltatro.android.app.player.recommend.protocol.RecommendSongResponse;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecommendSongPresenter implements BasePresenter {

    private SearchRecommendSongView view;
    private Subscription subscription;

    @Override
    public void attachView(BaseView view) {
        setView((SearchRecommendSongView) view);
    }

    public void setView(SearchRecommendSongView view) {
        this.view = view;
    }

    /**
     * A null or empty hash skips the request and shows the error state straight away, without
     * showLoading.
     */
    public void loadRecommendSongs(String musicHash) {
        if (TextUtils.isEmpty(musicHash)) {
            view.showError();
            return;
        }
        view.showLoading();

        // The subscription is kept so destroy can unsubscribe it and stop callbacks reaching a
        // view that is gone.
        subscription = Observable.just(musicHash)
                .map(new Func1<String, RecommendSongResponse>() {
                    @Override
                    public RecommendSongResponse call(String searchKey) {
                        // This runs on the Schedulers.io thread named below, so the blocking
                        // protocol request stays off the main thread.
                        RecommendSongResponse recommend = new RecommendSongProtocol()
                                .request(view.getFragment().getApplicationContext(), searchKey, "", 1, 30, 1, true);
                        return recommend;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendSongResponse>() {
                    @Override
                    public void call(RecommendSongResponse response) {
                        view.hideLoading();

                        // Only status 1 with a non-null data body counts as success; anything
                        // else, including a null response, is shown as an error.
                        if (response == null || response.status != 1 || response.data == null) {
                            view.showError(); // 错误
                            return;
                        }
                        // A successful response with a null or zero-length song list shows the
                        // empty state rather than an empty list.
                        if (response.data.songs != null && response.data.songs.size() > 0) {
                            List<KGSong> list = response.data.songs;
                            ArrayList<KGMusic> recommendSongList = new ArrayList<KGMusic>();
                            for (KGSong song : list) {
                                KGMusic kgMusic = song.toKGMusic();
                                // Each converted KGMusic is given a source path tied to the view's
                                // fragment before it is handed to the view.
                                kgMusic.setSourcePath("", view.getFragment());
                                recommendSongList.add(kgMusic);
                            }
                            view.showSongs(recommendSongList);
                        } else {
                            view.showEmpty();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any exception thrown by the request or the mapping ends here, so the
                        // loading view is always hidden before the error state shows.
                        view.hideLoading();
                        view.showError();
                    }
                });

    }

    @Override
    public void detachView() {
        destroy();
    }

    @Override
    public void destroy() {
        if(subscription != null) {
            subscription.unsubscribe();
        }
    }
}
