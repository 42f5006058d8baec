/*
 * Loads the song list for the music picker. loadSongs runs fetchSongs off the main thread, and
 * fetchSongs makes two requests: it first asks for a ranking page to pick a volume id, then
 * requests that volume's songs under categoryPath. The result comes back on the main thread, where
 * the fragment's progress dialog is hidden and CommissionWarehouseView is given either the songs
 * or a failure. The fragment supplies the Context for both requests and the lifecycle binding that
 * ends the stream at its DESTROY event.
 */
package com.zaltatro.android.splash.commission.selectmusic;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongPage;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingSongRequest;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingPageRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

import java.util.ArrayList;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommissionWarehousePresenter {

    private DelegateFragment fragment;
    private CommissionWarehouseView view;

    // 仓库歌曲
    private String categoryPath = "/首页/侧边栏/皮肤中心/制作启动页/选择歌曲/酷狗TOP500";
    public CommissionWarehousePresenter(DelegateFragment fragment, CommissionWarehouseView view) {
        this.fragment = fragment;
        this.view = view;
    }

    public void loadSongs() {
        // Because of subscribeOn, this body runs on the IO scheduler, so the two blocking requests
        // in fetchSongs stay off the main thread. It emits one result and then completes.
        Observable.create(new Observable.OnSubscribe<AlbumSongsResult>() {
            public final void emit(Subscriber<? super AlbumSongsResult> subscriber) {
                subscriber.onNext(fetchSongs());
                subscriber.onCompleted();
            }

            @Override
            public void call(Subscriber<? super AlbumSongsResult> subscriber) {
                emit(subscriber);
            }
        }).subscribeOn(Schedulers.io())
                .compose(fragment.bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe sits after subscribeOn, so this runs when subscribe() is
                        // called, on the caller's thread. The dialog therefore appears before the
                        // IO work starts.
                        if (fragment != null) {
                            fragment.showProgressDialog();
                        }
                    }
                })
                .subscribe(new Action1<AlbumSongsResult>() {
                    @Override
                    public void call(AlbumSongsResult albumSongsResult) {
                        if (fragment != null) {
                            fragment.dismissProgressDialog();
                        }
                        // A null result, a null list and an empty list all count as failure. For
                        // example, a response with zero songs calls onLoadFailed rather than
                        // passing an empty list to onSongsLoaded.
                        if (SongListChecker.hasSongs(albumSongsResult)) {
                            if (view != null) {
                                view.onSongsLoaded(albumSongsResult.getSongs());
                            }
                        } else {
                            if (view != null) {
                                view.onLoadFailed();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (fragment != null) {
                            fragment.dismissProgressDialog();
                        }
                        // Errors from the stream land here, including exceptions thrown while
                        // fetching on the IO thread. The dialog is dismissed on both the success
                        // path and the error path.
                        DebugLog.e(throwable);
                        if (view != null) {
                            view.onLoadFailed();
                        }
                    }
                });
    }

    /**
     * 获取仓库音乐数据
     */
    private AlbumSongsResult fetchSongs() {
        // Fallback id, kept when the ranking page gives no usable entry.
        String mVolId = "44148";//默认“酷狗TOP500”id"
        AlbumSongsResult albumSongsResult = null;

        RankingPageRequest popupMenuFactory = new RankingPageRequest(fragment.getContext(), 8888, 2);
        RankingSongPage songPage = popupMenuFactory.request();
        // Any level of the response may be null or empty, and any miss leaves the default id in
        // place.
        if (songPage.getYearGroups() != null && songPage.getYearGroups().getSongsByYear() != null && songPage.getYearGroups().getSongsByYear().size() > 0) {
            String[] keys = new String[0];
            // A TreeMap returns its keys in ascending order, so keys[0] is the smallest key. For
            // example, with keys "2019" and "2020" the group under "2019" is used.
            keys = songPage.getYearGroups().getSongsByYear().keySet().toArray(keys);
            TreeMap<String, ArrayList<RankingSongPage.RankingSongItem>> treeMap = songPage.getYearGroups().getSongsByYear();
            if (keys.length > 0 && treeMap.get(keys[0]) != null && treeMap.get(keys[0]).size() > 0) {
                // The name of the first item in that first group becomes the volume id sent to the
                // song request.
                mVolId = treeMap.get(keys[0]).get(0).getName();
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.d("CommissionWarehousePresenter", "mVolId:" + mVolId);
        }

        String catPath = categoryPath ;
        // The result may be null or hold no songs; loadSongs treats both cases as a failure.
        albumSongsResult = new RankingSongRequest(fragment.getContext(), 8888, 2, catPath).request(1, 20, mVolId);
        return albumSongsResult;
    }
}
