/*
 * Resolves the gifting topic id for purchasable albums and opens the gifting panel for one album.
 * loadTopicIds queues albums until setReady(true), then fills topic_id from a local cache and
 * queries the rest on an io thread. The listener's onLoaded fires once right after the cache pass
 * and again after the remote pass. showGiveDialog uses an album's topic_id to fetch panel data and
 * show TuHaoAlbumDialog. Panel count changes reach the listener's onProgress only while
 * showProgress is set. release() cancels pending work and closes the panel.
 */
package com.zaltatro.android.netmusic.ablumstore;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoApi;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoConfig;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoNavigator;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoTrace;
import com.zaltatro.android.userCenter.newest.tuhao.album.TuHaoAlbumDialog;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoAlbumMpAdapter;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoCountEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 封装可购专辑相关的送豪气逻辑委托
 */
public class AlbumGiveDelegate {

    /**
     * Guards topicIds, because cacheTopicIds runs on the io thread while applyCachedTopicIds runs
     * on the caller's thread.
     */
    private final Byte[] lock = new Byte[]{};
    /**
     * Until this is true, loadTopicIds only queues albums in pendingAlbums instead of querying.
     */
    private boolean ready;
    /**
     * When set, panel count changes and failures are reported through notifyProgress, and the
     * panel's share option is hidden.
     */
    private boolean showProgress;
    /**
     * Collects every topic-id query so release() can cancel them all at once; each loadTopicIds
     * call adds one.
     */
    private final CompositeSubscription convertSubscription = new CompositeSubscription();
    private Subscription detailSubscription;
    private TuHaoAlbumDialog albumGivePanel;
    private GiveStateListener listener;
    /**
     * Handed to each panel as its callback; it forwards count changes only while showProgress is
     * on.
     */
    private GiveProgressListener progressListener = new GiveProgressListener() {
        @Override
        public void onCountChanged(int hqCount) {
            if (showProgress) {
                notifyProgress(hqCount);
            }
        }
    };
    /**
     * 等待获取的专辑
     */
    private List<StoreAlbum> pendingAlbums = new ArrayList<>();

    /**
     * key:专辑id，value:id转换值
     */
    private SparseIntArray topicIds = new SparseIntArray();

    public void setListener(GiveStateListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels the topic-id queries and the panel-data fetch, then dismisses any open panel; call
     * it when the owning page goes away.
     */
    public void release() {
        RxUtils.unsubscribeAll(convertSubscription, detailSubscription);
        TuHaoNavigator.dismissSafely(albumGivePanel);
    }

    /**
     * 就绪后处理等待中的专辑
     */
    public void setReady(boolean ready) {
        this.ready = ready;
        if (ready && pendingAlbums.size() > 0) {
            // A copy is passed, so clearing pendingAlbums on the next line does not empty the list
            // the query is still working on.
            loadTopicIds(new ArrayList<>(pendingAlbums));
            pendingAlbums.clear();
        }
    }

    /**
     * Remembers every positive topic_id by album id, so a later load of the same album can skip
     * the remote query.
     */
    private void cacheTopicIds(List<StoreAlbum> albums) {
        synchronized (lock) {
            for (StoreAlbum album : albums) {
                if (album.topic_id > 0) {
                    topicIds.put(album.albumid, album.topic_id);
                }
            }
        }
    }

    /**
     * Fills only albums that still lack a topic_id; an id already on an album is never
     * overwritten.
     */
    private void applyCachedTopicIds(List<StoreAlbum> albums) {
        synchronized (lock) {
            for (StoreAlbum album : albums) {
                if (album.topic_id <= 0 && topicIds.indexOfKey(album.albumid) >= 0) {
                    album.topic_id = topicIds.get(album.albumid);
                }
            }
        }
    }

    /**
     * 获取专辑转换id
     */
    public void loadTopicIds(List<StoreAlbum> albums) {
        // With gifting disabled, nothing is queued or queried and the listener is not called.
        if (!TuHaoConfig.isGiftEnabled()) {
            return;
        }

        if (!ready) {
            pendingAlbums.addAll(albums);
            return;
        }

        // Applies cached ids first and notifies at once, so albums seen before can show their gift
        // button before the network answers.
        applyCachedTopicIds(albums);
        notifyLoaded();

        convertSubscription.add(rx.Observable.<List<StoreAlbum>>just(albums)
                .observeOn(Schedulers.io())
                .map(new Func1<List<StoreAlbum>, Boolean>() {
                    @Override
                    public Boolean call(List<StoreAlbum> albums) {
                        // Queries in parts built with a size argument of 15, one remote call per
                        // part.
                        List<List<StoreAlbum>> parts = FeeListUtils.split(albums, 15);
                        for (List<StoreAlbum> part : parts) {
                            StringBuilder sBuilder = new StringBuilder();
                            for (StoreAlbum album : part) {
                                // Albums that already have a topic_id are left out of the request;
                                // for albums 11 and 12 where 12 already has one, the request
                                // string is "11".
                                if (album.topic_id > 0) {
                                    continue;
                                }
                                if (sBuilder.length() > 0) {
                                    sBuilder.append(",");
                                }
                                sBuilder.append(album.albumid);
                            }

                            // The answer is keyed by album id; a null answer skips the whole part
                            // and leaves its albums unchanged.
                            SparseArray<TuHaoCountEntity> countList = fetchTopicInfo(sBuilder.toString());
                            if (countList != null) {
                                for (StoreAlbum entity : part) {
                                    TuHaoCountEntity countEntity = countList.get(entity.albumid);
                                    // An album receives a topic id only when its entry has a
                                    // follow count of exactly 1 and a positive gift count; the id
                                    // is taken from the fans count.
                                    if (countEntity != null
                                            && countEntity.getFollowCount() == 1
                                            && countEntity.getGiftCount() > 0) {
                                        entity.topic_id = countEntity.getFansCount();
                                    }
                                }
                            }
                        }
                        //收集已获取的topic_id
                        cacheTopicIds(albums);
                        // The map step always reports success, so the main-thread step below
                        // notifies again once every part is done.
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result == null || !result) {
                            return;
                        }
                        notifyLoaded();
                    }
                }));
    }

    /**
     * 展示送豪气面板
     */
    public void showGiveDialog(final DelegateFragment fragment, final StoreAlbum album) {
        // Closes any panel from an earlier call before a new one is built.
        TuHaoNavigator.dismissSafely(albumGivePanel);
        fragment.showProgressDialog();
        detailSubscription = rx.Observable.just(album)
                .observeOn(Schedulers.io())
                .map(new Func1<StoreAlbum, TuHaoAlbumMpAdapter>() {
                    @Override
                    public TuHaoAlbumMpAdapter call(StoreAlbum entity) {
                        // Uses the album's topic_id resolved by loadTopicIds; the second argument
                        // is 1.
                        return TuHaoApi.fetchAlbumMpList(entity.topic_id, 1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TuHaoAlbumMpAdapter>() {
                               @Override
                               public void call(final TuHaoAlbumMpAdapter data) {
                                   fragment.hideLoading();
                                   if (data != null) {
                                       albumGivePanel = new TuHaoAlbumDialog(fragment);
                                       // Share stays visible only when progress reporting is off.
                                       albumGivePanel.setShareVisible(!showProgress);
                                       albumGivePanel.setCallback(progressListener);
                                       albumGivePanel.showAndTrack(data, album);
                                       // Reports the panel display with a source label derived
                                       // from the fragment's page path.
                                       TuHaoTrace.newTrace(EasyTraceKeys.DB).setSource(getSourceLabel(fragment.getPagePath())).report();
                                   } else {
                                       // A null result resets progress to 0 and shows a
                                       // network-error toast.
                                       if (showProgress) {
                                           notifyProgress(0);
                                       }
                                       fragment.showToast("网络异常，请稍后重试");
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure progress is reset to 0 and the loading indicator is
                                // hidden, but no toast is shown.
                                if (showProgress) {
                                    notifyProgress(0);
                                }
                                fragment.hideLoading();
                            }
                        });
    }

    /**
     * Tests each fixed path string with String.matches, using the page path as the pattern; when
     * neither matches, the label is empty.
     */
    private String getSourceLabel(String path) {
        if (DebugLog.enabled) {
            DebugLog.log("AlbumGiveDelegate", "matchSource:" + path);
        }
        if ("128,39".matches(path)) {
            return "红包挂件";
        }
        if ("128,82,39".matches(path)) {
            return "豪气值介绍页";
        }
        return "";
    }

    /**
     * Both notifiers do nothing when no listener has been set.
     */
    private void notifyLoaded() {
        if (listener != null) {
            listener.onLoaded();
        }
    }

    private void notifyProgress(int percent) {
        if (listener != null) {
            listener.onProgress(percent);
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Implemented by the page: onLoaded means topic ids may have changed and the list should
     * refresh; onProgress receives a count from the panel, or 0 on failure.
     */
    public interface GiveStateListener {
        void onLoaded();

        void onProgress(int vpercent);
    }

    /**
     * Callback the gifting panel uses to report its current count.
     */
    public interface GiveProgressListener {
        void onCountChanged(int count);
    }

    /**
     * 查询专辑豪气信息
     */
    private SparseArray<TuHaoCountEntity> fetchTopicInfo(String albumIds) {
        // Takes a comma-separated album id string and runs synchronously, so it must be called off
        // the main thread as loadTopicIds does.
        return TuHaoApi.fetchAlbumDonateInfo(albumIds);
    }

}
