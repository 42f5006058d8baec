/*
 * Runs MV list work off the main thread with RxJava and reports results to an ItemInfo.MvListView.
 * Version checks, local list loading, playable-state preparation and batch playlist adds each work
 * on the io scheduler and deliver on the main thread. Each registers its Subscription with the
 * SubscriptionManager2 instance so that release can clear them. loadMvs queues an MvSyncTask, with
 * the collect and follow sync tasks attached, on MvManager and routes its results to the view
 * through a listener this presenter keeps alive. Every main-thread view callback checks view for
 * null, so results that arrive after release are dropped.
 */
package com.zaltatro.android.mv.list;

import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.mv.download.MvUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.framework.database.MvDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MvListPresenter {
    private ItemInfo.MvListView view;
    private SubscriptionManager2 subscriptionManager;
    /**
     * This weak reference is what MvSyncTask receives. The listener field below holds the strong
     * reference that keeps its target reachable while the presenter lives.
     */
    private WeakReference<SyncContract.SyncCallback> listenerRef;
    private SyncContract.SyncCallback listener;

    public MvListPresenter(ItemInfo.MvListView view) {
        this.view = view;
        subscriptionManager = SubscriptionManager2.getInstance();
    }

    public void checkListVersion() {
        Subscription subscription = Observable.just("mvlistVer")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, SyncResult>() {

                    @Override
                    public SyncResult call(String s) {
                        return fetchVersion(s);
                    }

                    public SyncResult fetchVersion(String checkVer) {
                        ListVersionFetcher fetcher = new ListVersionFetcher();

                        return fetcher.fetchListVersion();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SyncResult>() {

                    @Override
                    public void call(SyncResult syncResult) {
                        onVersionLoaded(syncResult);
                    }

                    public void onVersionLoaded(SyncResult syncResult) {
                        // A status other than 1 turns off the refresh flag, but the version,
                        // possibly the default, is still passed to the view.
                        if (syncResult.getStatus() != 1) {
                            PreferenceManager2.getInstance().setNeedRefresh(false);
                        }
                        if (view != null) {
                            view.onVersionLoaded(syncResult.getVersion());
                        }
                    }
                });
        subscriptionManager.add(subscription);
    }

    public void loadTopMvs() {
        Subscription subscription = Observable.just(UserPrefs.getValidUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, ArrayList<MV>>() {

                    @Override
                    public ArrayList<MV> call(Long aLong) {
                        return loadRecent(aLong);
                    }

                    public ArrayList<MV> loadRecent(Long userId) {
                        // Queries the stored MVs for the view's source key on the io thread.
                        ArrayList<MV> mvs = FlowZoneUtils.queryMvs(userId, view.getSourceKey());
                        // Caps the size at the list length, so loadList is never asked for more
                        // items than exist.
                        int combineSize = mvs.size() < 10 ? mvs.size() : 10;
                        // Example: 25 stored MVs pass 10 to loadList, while 4 stored pass 4.
                        ArrayList<MV> combined = MvDao.loadList(mvs, combineSize);

                        if (view != null) {
                            // Runs on the io thread before the list is emitted, so the main-thread
                            // callback comes only after this call returns.
                            view.waitForFragmentFirstStart();
                        }
                        return combined;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MV>>() {

                    @Override
                    public void call(ArrayList<MV> mvs) {
                        onMvsLoaded(mvs);
                    }

                    public void onMvsLoaded(ArrayList<MV> mvs) {
                        if (view != null) {
                            view.showMvs(mvs);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        subscriptionManager.add(subscription);
    }

    public void saveMvs(final ArrayList<MV> mvs, final String source) {
        Subscription subscription = Observable.create(new Observable.OnSubscribe<ArrayList<MV>>() {

            @Override
            public void call(Subscriber<? super ArrayList<MV>> sub) {
                emit(sub);
            }

            public void emit(Subscriber<? super ArrayList<MV>> sub) {
                // prepareMvs runs on the io scheduler; a null input is emitted as null and reaches
                // onMvsSaved unchanged.
                sub.onNext(prepareMvs(mvs, source));
                sub.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MV>>() {

                    @Override
                    public void call(ArrayList<MV> objects) {
                        onMvsSaved(objects);
                    }

                    public void onMvsSaved(ArrayList<MV> mvs) {
                        if (view != null) {
                            view.onMvsSaved(mvs);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        this.subscriptionManager.add(subscription);
    }

    public void saveMvs(final ArrayList<MV> mvs) {
        saveMvs(mvs, null);
    }

    /**
     * Returns a new list holding every input element in order, nulls included. With a source, only
     * MVs whose getSingerName equals it get playable recomputed; without one, every non-null MV
     * does. Example: source "a" with MVs named "a" and "b" recomputes only the first, but both are
     * returned.
     */
    private ArrayList<MV> prepareMvs(ArrayList<MV> mvs, String source) {
        if (mvs == null) {
            return mvs;
        }

        ArrayList<MV> newMvs = new ArrayList<MV>();
        for (int i = 0; i < mvs.size(); i++) {
            MV mv = mvs.get(i);
            if (source != null && mv != null && source.equals(mv.getSingerName())) {
                mv.setPlayable(MvDao.isPlayable(mv));
            } else if (source == null && mv != null) {
                mv.setPlayable(MvDao.isPlayable(mv));
            }
            newMvs.add(mv);
        }

        return newMvs;
    }

    public void addMvsToPlaylist(final ArrayList<MV> mvs, final String playlistName) {
        Subscription subscription = Observable.just(mvs).subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<MV>, Integer>() {
                    @Override
                    public Integer call(ArrayList<MV> mv) {
                        return addToPlaylist(mv);
                    }

                    // The helper's count of added MVs is passed to the view unchanged, including 0
                    // when nothing was added.
                    public Integer addToPlaylist(ArrayList<MV> mv) {
                        return MvFavoriteHelper.addMvsToPlaylist(getInitiator(), UserPrefs.getValidUserId(), mv, playlistName);
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {

                    @Override
                    public void call(Integer o) {
                        onPlaylistAdded(o);
                    }

                    public void onPlaylistAdded(Integer o) {
                        if (view != null) {
                            view.onPlaylistAdded(o);
                        }
                    }
                });
        this.subscriptionManager.add(subscription);
    }

    public void collectMv(final int index, final MV mv) {
        // Runs on the caller's thread, unlike the Rx methods. The view hears about the index only
        // when the helper reports a positive result.
        if (MvFavoriteHelper.addMvToPlaylist(getInitiator(), UserPrefs.getValidUserId(), mv, "歌曲菜单")
                > 0) {
            if (view != null) {
                view.onCollected(index);
            }
        }
    }

    private Initiator getInitiator() {
        if (view != null) {
            return view.getInitiator();
        }
        // Used when no view is attached, for example after release.
        return Initiator.create(4L);
    }

    public void loadMvs(boolean checkList) {
        // A new weak reference is made only when none exists or it was cleared. It wraps the
        // stored listener, so repeated calls share one callback.
        if (listenerRef == null || listenerRef.get() == null) {
            if (listener == null) {
                listener = new SyncContract.SyncCallback() {

                    @Override
                    public void onSyncResult(SyncResult result) {
                        if (view != null) {
                            view.onSyncResult(result);
                        }
                    }
                };
            }
            listenerRef = new WeakReference<SyncContract.SyncCallback>(listener);
        }
        MvSyncTask mvSyncTask = new MvSyncTask(checkList, listenerRef);
        // Waiting syncs of the same priority are dropped before this one is queued.
        MvManager.getInstance().cancel(mvSyncTask.getPriority());
        // The collect and follow tasks are attached with null listeners, so their own onResult
        // calls notify nobody.
        mvSyncTask.addCallback(new CollectSyncTask(null))
                .addCallback(new FollowSyncTask(null));
        MvManager.getInstance().enqueue(mvSyncTask, true);
    }

    public void checkMvState(final MV mv) {
        if (mv == null) {
            return;
        }

        MvSelectDialog.MvSelectEntity localEntity = MvUtils.buildSelectEntity(mv);
        // -1 means no local quality info. Once the entity reports quality, the value starts at 2
        // and narrows to 0 when only high or 1 when only low sources are found among the cached
        // files.
        int quality = -1;
        if (localEntity != null && localEntity.hasQuality()) {
            quality = 2;
            List<KGFile> files = CacheClearer.getMvFiles(mv);
            // The loop guard tolerates a null file list, and each cached file's path is registered
            // with its quality type.
            for (int i = 0; files != null && i < files.size(); i++) {
                KGFile file = files.get(i);
                String path = file.getFilePath();
                localEntity.addSource(path, AudioQuality.fromType(file.getQualityType()));
            }

            if (localEntity.isHighOnly()) {
                quality = 0;
            } else if (localEntity.isLowOnly()) {
                quality = 1;
            }
        }

        if (view != null) {
            // A zero low size is filled from the database record keyed by getSingerName. This
            // changes the passed MV itself before it reaches the view.
            if (mv.getSizeLow() == 0) {
                MV record = MvDao.query(mv.getSingerName());
                if (record != null) {
                    mv.setSizeLow(record.getSizeLow());
                }
            }
            view.onCollectState(quality, mv, localEntity);
        }
    }

    /**
     * Clears the registered subscriptions, drops the listener and view so later callbacks do
     * nothing, and asks MvManager to cancel all its tasks.
     */
    public void release() {
        subscriptionManager.clear();
        listenerRef = null;
        listener = null;
        view = null;
        MvManager.getInstance().cancelAll();
    }
}
