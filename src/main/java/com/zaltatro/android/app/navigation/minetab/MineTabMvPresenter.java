/*
 * Drives the mine tab's video lists for a view callback through RxJava chains that work on the io
 * scheduler and deliver on the main thread. onTabSelected pages flow items, starting from local
 * items from ZoneTaskManager and adding uploaded ones from VideoUploadApi. onRefresh reads cached
 * MVs from the database and, depending on network state and a stored list-version flag, goes
 * through checkMvListVersion to fetchMvList, which queues an MvSyncTask whose callback replaces
 * mvList. Every subscription is added to the shared SubscriptionManager2 so stopLoading can clear
 * them, and onError resets the cached state.
 */
package com.zaltatro.android.app.navigation.minetab;

import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.download.MvUtils;
import com.zaltatro.android.mv.list.CollectSyncTask;
import com.zaltatro.android.mv.list.FollowSyncTask;
import com.zaltatro.android.mv.list.ListVersionFetcher;
import com.zaltatro.android.mv.list.SyncResult;
import com.zaltatro.android.mv.list.FlowZoneUtils;
import com.zaltatro.android.mv.list.MvManager;
import com.zaltatro.android.mv.list.MvSyncTask;
import com.zaltatro.android.mv.list.SyncContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.video.VideoCountEvent;
import com.zaltatro.android.netmusic.discovery.video.upload.VideoUploadApi;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MineTabMvPresenter implements MineVideoTabContract.MineTabListener {
    private MineVideoTabContract.MineTabViewCallback view;
    /**
     * Offset returned by the last successful first-page fetch; added to loadedCount to form the
     * offset reported to the view.
     */
    private int nextOffset;
    /**
     * 作品中加载视频和动态总数
     */
    private int loadedCount;
    /**
     * 作品中的视频、动态数据
     */
    private List<BaseFlowBean> flowBeans;
    /**
     * 作品中的mv数据
     */
    private List<MV> mvList;
    /**
     * 最近一次访问该tab的时间
     */
    private long lastRequestTime;

    /**
     * Weak handle given to MvSyncTask; fetchMvList rebuilds it whenever it is null or its target
     * has been cleared.
     */
    private WeakReference<SyncContract.SyncCallback> listenerRef;

    /**
     * Shared singleton that every subscription in this class is added to.
     */
    private SubscriptionManager2 subscriptionManager;

    MineTabMvPresenter(MineVideoTabContract.MineTabViewCallback view) {
        this.view = view;
        subscriptionManager = SubscriptionManager2.getInstance();
    }

    @Override
    public long getTabId() {
        // Returns the time of the most recent onTabSelected call, or 0 before any selection or
        // after onError.
        return lastRequestTime;
    }

    @Override
    public void onError() {
        // Puts every field back to its constructor state, so the next page-1 load starts again
        // from the local flow items; cancelling running work is left to stopLoading.
        nextOffset = 0;
        loadedCount = 0;
        flowBeans = null;
        mvList = null;
        lastRequestTime = 0;
        listenerRef = null;
        mvListener = null;

    }

    @Override
    public void onTabSelected(final int page) {
        //刷新时间
        lastRequestTime = System.currentTimeMillis();
        view.onScrollToTop();
        // A single null item makes the map step run once on the io thread, and its result is
        // handled on the main thread.
        Subscription fetchPageSub = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchPage(o);
                    }

                    public VideoUploadApi.Result fetchPage(Object o) {
                        // Only page 1 seeds flowBeans with the local items, and loadedCount
                        // records how many there were so later offsets skip past them.
                        if (page == 1) {
                            flowBeans = ZoneTaskManager.getInstance().getFlowBeans(0);
                            loadedCount = flowBeans.size();
                        }
                        VideoUploadApi api = new VideoUploadApi();
                        long userId = UserPrefs.getValidUserId();
                        // Up to 50 uploaded items are requested per page for the valid user id.
                        int limit = 50;
                        return api.fetchVideos(userId, page, limit);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((VideoUploadApi.Result) o);
                    }

                    public void handleResult(VideoUploadApi.Result result) {
                        // Later pages pass only that page's items to the view and leave flowBeans
                        // and nextOffset unchanged; a null or failed result asks the view to
                        // retry.
                        if (page > 1) {
                            if (result != null && result.status == 1) {
                                // Example: with 3 local items and a nextOffset of 50 from page 1,
                                // the view is given offset 53.
                                view.onFlowListLoaded(result.items != null ? new ArrayList<BaseFlowBean>(result.items) : new ArrayList<BaseFlowBean>(), nextOffset + loadedCount, page);
                            } else {
                                view.onRetry();
                            }
                            return;
                        }
                        // On page 1 the server items are appended after the local ones, or become
                        // the list when there were no local ones.
                        if (result != null && result.status == 1 && result.items != null && result.items.size() > 0) {
                            nextOffset = result.nextOffset;
                            if (flowBeans != null) {
                                flowBeans.addAll(result.items);
                            } else {
                                flowBeans = result.items;
                            }
                        }
                        // Local items alone are enough to show the list even if the server call
                        // failed; an empty list counts as finished when status is 1 and as a retry
                        // otherwise.
                        if (flowBeans != null && flowBeans.size() > 0) {
                            view.onFlowListLoaded(new ArrayList<BaseFlowBean>(flowBeans), nextOffset + loadedCount, page);
                            view.onCancel();
                        } else {
                            if (result != null && result.status == 1) {
                                //无作品
                                view.onLoadFinished();
                            } else {
                                view.onRetry();
                            }
                        }
                    }
                });
        subscriptionManager.add(fetchPageSub);
    }

    @Override
    public void onRefresh() {
        // Without a valid user nothing is loaded; the view shows its empty state and no work is
        // scheduled.
        if (!UserPrefs.hasValidUser()) {
            view.onEmpty();
            return;
        }
        view.onPageReset();
        // On io, MVs for the user and the view's source path are queried, then reloaded through
        // MvDao when any are found.
        Subscription loadMvSub = Observable.just(UserPrefs.getValidUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return loadMvList((Long) o);
                    }

                    public ArrayList<MV> loadMvList(Long userId) {
                        ArrayList<MV> mvList =
                                FlowZoneUtils.queryMvs(userId, view.getSourcePath());
                        if (CollectionUtils.isNotEmpty(mvList)) {
                            mvList = MvDao.loadList(mvList, mvList.size());
                        }

                        return mvList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleMvList((ArrayList<MV>) o);
                    }

                    public void handleMvList(ArrayList<MV> mvList) {
                        // Cached MVs are shown at once, newest first, and their count is posted;
                        // the server version is then checked only when online, otherwise the
                        // stored version flag is marked invalid.
                        if (CollectionUtils.isNotEmpty(mvList)) {
                            MvUtils.sortByTimeDesc(mvList);
                            MineTabMvPresenter.this.mvList = mvList;
                            view.onMvListLoaded(new ArrayList<MV>(mvList), mvList.size());
                            postVideoCount(mvList.size());
                            if (NetworkUtils.isNetworkAvailable(view.getHostContext())) {
                                checkMvListVersion();
                            } else {
                                PreferenceManager2.getInstance().setMvListVersionValid(false);
                            }

                        } else {
                            // With no cached MVs and no network the view gets onLoadMore and
                            // nothing is fetched.
                            if (!NetworkUtils.isNetworkAvailable(view.getHostContext())) {
                                view.onLoadMore();
                                return;
                            }
                            // A valid stored flag leads to a version check first; otherwise a full
                            // sync is forced.
                            if (PreferenceManager2.getInstance().isMvListVersionValid()) {
                                checkMvListVersion();
                            } else {
                                fetchMvList(true);
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        // Load errors are only printed; the view is not told.
                        throwable.printStackTrace();
                    }
                });
        subscriptionManager.add(loadMvSub);
    }


    private void checkMvListVersion() {
        // The key string is not read by the fetch; it only starts the chain.
        Subscription checkMvVersion = Observable.just("mvlistVer")
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchListVersion((String) o);
                    }

                    public SyncResult fetchListVersion(String key) {
                        ListVersionFetcher fetcher = new ListVersionFetcher();
                        SyncResult result =  fetcher.fetchListVersion();
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleListVersion((SyncResult) o);
                    }

                    public void handleListVersion(SyncResult result) {
                        int status = result.getStatus();
                        // A failed check marks the stored version invalid but still goes on to
                        // fetch.
                        if (status != 1) {
                            PreferenceManager2.getInstance().setMvListVersionValid(false);
                        }
                        int version = result.getVersion();
                        // Sync is forced only when the server version differs from the stored one:
                        // stored 7 and server 8 give true, equal versions give false.
                        fetchMvList(version != PreferenceManager2.getInstance().getMvListVersion());
                    }
                });
        subscriptionManager.add(checkMvVersion);
    }

    private void fetchMvList(boolean isSync) {
        // The callback is created once and kept in mvListener, so later calls only rebuild the
        // weak reference around that same object.
        if (listenerRef == null || listenerRef.get() == null) {
            if (mvListener == null) {
                mvListener = new SyncContract.SyncCallback() {
                    @Override
                    public void onSyncResult(SyncResult result) {
                        if (result != null) {
                            // On success each MV is tagged with the view's source path, and a copy
                            // sorted newest first becomes mvList and has its count posted; a
                            // success without an MV list shows the empty state and posts 0.
                            if (result.getStatus() == 1) {

                                if (result.getMvs() != null) {
                                    for (MV mv : result.getMvs()) {
                                        mv.setSourceNameValue(view.getSourcePath());
                                    }
                                    ArrayList<MV> mvList = new ArrayList<>(result.getMvs());
                                    MvUtils.sortByTimeDesc(mvList);
                                    MineTabMvPresenter.this.mvList = mvList;
                                    view.onMvListLoaded(new ArrayList<MV>(mvList), mvList.size());
                                    view.onCancel();
                                    postVideoCount(mvList.size());
                                } else {
                                    view.onEmpty();
                                    postVideoCount(0);
                                }
                            } else {
                                //同步失败且已有数据,不显示
                                if (CollectionUtils.isEmpty(mvList)) {
                                    // A failed sync shows onLoadMore only when nothing is cached,
                                    // so MVs already on screen stay visible.
                                    view.onLoadMore();
                                }
                            }
                        }
                    }
                };

            }
            //弱引用
            listenerRef = new WeakReference<>(mvListener);
        }
        // The empty state is shown while the sync runs if no MVs are cached yet.
        if (CollectionUtils.isEmpty(mvList)) {
            view.onEmpty();
        }
        MvSyncTask mvTask = new MvSyncTask(isSync, listenerRef);
        // Tasks under the new task's priority are cancelled first, then collect and follow syncs
        // are chained as its callbacks before it is enqueued.
        MvManager.getInstance().cancel(mvTask.getPriority());
        CollectSyncTask collectTask = new CollectSyncTask(null);
        FollowSyncTask followTask = new FollowSyncTask(null);
        mvTask.addCallback(collectTask).addCallback(followTask);
        MvManager.getInstance().enqueue(mvTask, true);
    }

    /**
     * 不用listener+弱引用，会提前被回收
     */
    private SyncContract.SyncCallback mvListener;

    /**
     * Broadcasts the count on the default EventBus as a VideoCountEvent of type 1.
     */
    private void postVideoCount(int count) {
        VideoCountEvent event = new VideoCountEvent();
        event.setCount(count);
        event.setType(1);
        EventBus.getDefault().post(event);
    }

    @Override
    public void stopLoading() {
        // Clears the shared manager that every load in this class registers its subscription with.
        subscriptionManager.clear();
    }

}
