/*
 * Runs the album detail page's background work on RxJava io threads and delivers results to the
 * AlbumListView on the main thread. loadDetail builds a flat list of typed ProgramItemInfo rows:
 * an intro, up to five free-trial entries, and up to five latest updates fetched synchronously and
 * stored in AudioBookCache. It then shows the list, or falls back to updateTracks and onResume2
 * when the list is empty or an error occurs. scanSongs and cacheAudios run one blocking step each
 * and then ask the view to reload or to load more. Each subscription is registered through
 * addSubscription.
 */
package com.zaltatro.android.audiobook.detail;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.AlbumContract.AlbumListView;
import com.zaltatro.android.audiobook.api.AudioBookProtocol;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.ProgramItemInfo;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.scan.ScanUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AudiobookDetailPresenter extends BasePresenter {

    AlbumListView view;

    public AudiobookDetailPresenter(AlbumListView view) {
        this.view = view;
    }

    /**
     * A null or empty list returns at once, and the view gets no reload callback.
     */
    public void scanSongs(final List<KGSong> songs, final boolean force) {
        if (!CollectionUtils.isNotEmpty(songs)) {
            return;
        }
        addSubscription(rx.Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object t) {
                doScan((Subscriber<? super Object>) t);
            }

            public void doScan(Subscriber<? super Object> subscriber) {
                ScanUtil.scanSongs(songs, force);
                // Emits a single null so that the main-thread action runs exactly once after the
                // scan finishes.
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object data) {
                view.reload();
            }
        }));
    }

    /**
     * Caches the audios off the main thread and then calls onLoadMore; a null or empty list does
     * nothing.
     */
    public void cacheAudios(final List<KGLongAudio> audios) {
        if (!CollectionUtils.isNotEmpty(audios)) {
            return;
        }
        addSubscription(rx.Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object t) {
                doCache((Subscriber) t);
            }

            public void doCache(Subscriber<? super Object> subscriber) {
                AudioBookCache.cacheAudios(audios);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object data) {
                view.onLoadMore();
            }
        }));
    }

    /**
     * Shows loading at once. The row list is then built on an io thread, including a network call,
     * and delivered on the main thread.
     */
    public void loadDetail(AlbumPlayInfo albumInfo) {
        view.showLoading();
        addSubscription(rx.Observable.just(albumInfo)
            .map(new Func1<AlbumPlayInfo, List<ProgramItemInfo>>() {
                @Override
                public List<ProgramItemInfo> call(AlbumPlayInfo albumInfo) {
                    return buildDetailItems(albumInfo);
                }

                public List<ProgramItemInfo> buildDetailItems(AlbumPlayInfo albumInfo) {
                    List<ProgramItemInfo> list = new ArrayList<ProgramItemInfo>();
                    // A null or invalid album produces an empty list, which onNext routes to
                    // updateTracks and onResume2 instead of showing content.
                    if (albumInfo != null && albumInfo.isValid()) {
                        String desc = albumInfo.getAlbumTitle();
                        // The intro text is the album title, or the fixed placeholder when the
                        // title is empty.
                        if (TextUtils.isEmpty(desc)) {
                            desc = "暂无介绍";
                        }
                        ProgramItemInfo info = new ProgramItemInfo(1, "内容简介", "");
                        list.add(info.setRange(15, 0));
                        list.add(new ProgramItemInfo(2, "内容简介", desc).setIndex(6));

                        // Adds at most five free-trial rows. For example, eight entries give a
                        // header, five entry rows and one closing row.
                        if (CollectionUtils.isNotEmpty(albumInfo.getListenList())) {
                            list.add(new ProgramItemInfo(1, "免费试听", "").setRange(0, 10));
                            int len = albumInfo.getListenList().size();
                            for (int i = 0; i < 5 && i < len; i++) {
                                list.add(new ProgramItemInfo(4, "免费试听", "").setAudio(albumInfo.getListenList().get(i)));
                            }
                            if (len > 0) {
                                list.add(new ProgramItemInfo(3, "", ""));
                            }
                        }

                        // Runs inside map on the io thread, so the blocking fetch in
                        // appendLatestUpdates stays off the main thread.
                        appendLatestUpdates(albumInfo, list);
                    }
                    return list;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<ProgramItemInfo>>() {
                @Override
                public void onCompleted() {
                }

                // Any error during building is reported to the view with a null list rather than
                // an empty one.
                @Override
                public void onError(Throwable e) {
                    view.updateTracks(null);
                    view.onResume2();
                }

                @Override
                public void onNext(List<ProgramItemInfo> list) {
                    showItems(list);
                }

                // A non-empty list is shown as content; an empty list takes the same fallback path
                // as an error, but passes the empty list instead of null.
                public void showItems(List<ProgramItemInfo> list) {
                    if (CollectionUtils.isNotEmpty(list)) {
                        view.showTracks(list);
                        view.showContent();
                    } else {
                        view.updateTracks(list);
                        view.onResume2();
                    }
                }
            }));
    }

    /**
     * Fetches one page of recent audios, saves and caches it, then appends a header, up to five
     * rows and a closing row. A failed or unsuccessful fetch is logged and the section is left
     * out, leaving the earlier rows intact.
     */
    private void appendLatestUpdates(AlbumPlayInfo albumInfo, List<ProgramItemInfo> list) {
        // 最近更新
        AlbumAudioResponse resp = null;
        try {
            AudioBookProtocol abp = new AudioBookProtocol();
            resp = abp.fetchAudioPage(albumInfo.pageIndex, 1, 5, 1, view.getTitle(), "4", albumInfo.getSubscribeCount());
            // If the fetch returns null, this call throws a NullPointerException, which the catch
            // below absorbs, and resp stays null.
            AudioBookCache.save(resp.getAudioList(), albumInfo.pageIndex);
            AudioBookCache.cacheAudios(resp.getAudioList());
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e(e);
        }
        // The section is added only for a successful response with at least one audio.
        if (resp != null && resp.isSuccess() && CollectionUtils.isNotEmpty(resp.getAudioList())) {
            list.add(new ProgramItemInfo(1, "最近更新", "").setRange(0, 10));
            int len = resp.getAudioList().size();
            for (int i = 0; i < 5 && i < len; i++) {
                KGLongAudio ai = resp.getAudioList().get(i);
                list.add(new ProgramItemInfo(5, "最近更新", "").setAudio(ai));
            }
            list.add(new ProgramItemInfo(6, "", ""));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
