/*
 * Runs a paged list of MV and web items: loadMore fetches pages through CcmvTabRecRequest, filters
 * each result on an io thread, and hands it to a weakly held view through onDataLoaded. The fields
 * offset, hasMore, loading and pendingFirstPage hold the paging state. Only one page request runs
 * at a time, and a first-page request made meanwhile is replayed once the current one ends.
 * Top-mode items have per-mvid records in topMaxRecords, saved as JSON in SvPreference: exposure
 * reports increase each record's top_max, and first-page loads drop items whose stored count
 * exceeds their own top_max. Clicks open a web page or, after several checks and a fee check,
 * start the vertical MV player.
 */
package com.zaltatro.android.shortvideo.ccmvtab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.shortvideo.ccmvtab.expose.ExposeEventReporter;
import com.zaltatro.android.shortvideo.ccmvtab.expose.ExposeStatsReporter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.JsonUtils;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.framework.musicfees.MusicFeesHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;
import com.zaltatro.shortvideo.util.SvPreference;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SvKanCCMVTabPresenter implements CcmvTabContract.DataCallback, CcmvTabContract.EmptyMarker {
    /**
     * hasMore and offset are copied from each successful page (entity.hasNext, entity.offset). An
     * offset of 0 marks a first-page load, which decides which of the two filters does work.
     */
    private boolean hasMore = true;
    /**
     * True from the start of a page request until its result or failure is reported; while it is
     * true, loadMore starts no new request.
     */
    private boolean loading = false;
    /**
     * Set when loadMore(true) is called while a request is running; onDataLoaded then restarts
     * from the first page.
     */
    private boolean pendingFirstPage = false;
    private int offset = 0;

    /**
     * Created on the first load from the view's context and reused for every later page.
     */
    private CcmvTabRecRequest recRequest;
    /**
     * recSubscription is the filtering chain for the latest page result, and playSubscription is
     * the fee check before playback. Each is cancelled before being replaced, and both are
     * cancelled in release().
     */
    private Subscription recSubscription;
    private Subscription playSubscription;
    /**
     * Held weakly, so getView() returns null once the view is collected; each entry point checks
     * for null before using it.
     */
    private WeakReference<CcmvTabContract.CcmvTabView<CcmvTabContract.EmptyMarker>> viewRef;

    private ExposeStatsReporter exposeStatsReporter;
    private ExposeEventReporter exposeEventReporter;
    /**
     * Maps mvid to its top-mode record. It stays null until the first first-page result loads it
     * from preferences, and the exposure callback skips all updates until then.
     */
    private ArrayMap<String, SvKanCCMvTabTopRecordEntity> topMaxRecords;
    /**
     * The last JSON string read or written, compared with the new JSON so identical states are not
     * written again.
     */
    private String topMaxCacheStr;
    /**
     * Guards topMaxRecords and topMaxCacheStr, which are used on the io thread (filterTopMax), in
     * the exposure callback, and on a worker thread.
     */
    private final Object topMaxLock = new Object();


    /**
     * Creates both reporters, registers this presenter with the view through setPresenter, then
     * calls onInit, which is empty here.
     */
    public SvKanCCMVTabPresenter(CcmvTabContract.CcmvTabView<CcmvTabContract.EmptyMarker> view, Bundle data) {
        this.viewRef = new WeakReference<>(view);
        this.exposeStatsReporter = new ExposeStatsReporter();
        // For each exposed top-mode item that already has a record, adds 1 to the record's
        // top_max. For example, a record at 2 becomes 3, and an mvid that appears twice in one
        // list is counted twice.
        this.exposeEventReporter = new ExposeEventReporter() {
            @Override
            protected void onHandleReportEvent(List<SvKanCCMVTabRecEntity.SvCCMVItemData> exposeList) {
                synchronized (topMaxLock) {
                if (topMaxRecords != null && exposeList != null && !exposeList.isEmpty()) {
                    // This set only records whether any record changed; the whole map is saved
                    // afterwards.
                    Set<String> updates = new HashSet<>();
                    for (SvKanCCMVTabRecEntity.SvCCMVItemData item : exposeList) {
                        if (item == null || !item.isTopMode()) {
                            continue;
                        }
                        SvKanCCMvTabTopRecordEntity r = topMaxRecords.get(item.mvid);
                        if (r != null) {
                            updates.add(item.mvid);
                            r.top_max = r.top_max + 1;
                        }
                    }
                    if (!updates.isEmpty()) {
                        // Saving runs on a worker thread and takes the lock again, because the map
                        // may change between scheduling the save and running it.
                        ThreadUtils.runOnWorkerThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (topMaxLock) {
                                String cacheStr = JsonUtils.toJson(topMaxRecords.values().toArray());
                                if (DebugLog.isDebug()) {
                                    DebugLog.log("SvKanCCMVTabPresenter", "filterTopMax update record cacheStr : " + cacheStr);
                                }
                                if (!TextUtils.equals(topMaxCacheStr, cacheStr)) {
                                    topMaxCacheStr = cacheStr;
                                    SvPreference.getInstance().b("KEY_SV_CCMVTAB_TOP_MAX_LIST", topMaxCacheStr);
                                    DebugLog.log("SvKanCCMVTabPresenter","filterTopMax update to cache : "+topMaxCacheStr);
                                }
                                }
                            }
                        });
                    }
                }
                }
            }
        };
        view.setPresenter(this);
        onInit(data);
    }

    public void onInit(Bundle data) {
    }

    /**
     * Requests the next page, or the first page when firstPage is true. If no request is started,
     * the result goes through onDataLoaded, except when a request is already running, in which
     * case the call returns without reporting.
     */
    public void loadMore(final boolean firstPage) {
        if (DebugLog.isDebug()) {
            DebugLog.log("SvKanCCMVTabPresenter",
                    "loadMore: firstPage=" + firstPage + ",mCurOffset=" + offset + ",mHasNext=" + hasMore + ",hasNext=" + hasMore());
        }

        final CcmvTabContract.CcmvTabView<CcmvTabContract.EmptyMarker> view = getView();
        if (firstPage) {
            // A refresh resets hasMore, so it still runs after the last page reported hasNext
            // false.
            hasMore = true;
        }
        if (!hasMore() || view == null) {
            // When there are no more pages or the view is gone, reports a non-error result with a
            // null list.
            onDataLoaded(firstPage, false, null);
            return;
        }
        // Only one page request runs at a time. loading is cleared on failure, in the result
        // chain, in onDataLoaded and in release(). A first-page request made meanwhile runs once
        // the current one ends.
        if (loading) {
            if (firstPage) {
                pendingFirstPage = true;
            }
            return;
        }
        if (firstPage) {
            // The offset is reset only when a request actually starts; a deferred first page gets
            // its reset when onDataLoaded replays it.
            offset = 0;
        }
        loading = true;
        if (recRequest == null) {
            recRequest = new CcmvTabRecRequest(view.getContext11());
        }
        // success casts the parsed object to SvKanCCMVTabRecEntity, the class passed to this
        // callback.
        recRequest.requestPage(offset, new DataCallback(SvKanCCMVTabRecEntity.class) {
            @Override
            public void success(Object entity, long orgTimestamp) {
                handleResult((SvKanCCMVTabRecEntity) entity, orgTimestamp);
            }

            @Override
            public void fail(int code, String msg, ErrorType errorType) {
                loading = false;
                if (DebugLog.isDebug()) {
                    DebugLog.log("SvKanCCMVTabPresenter", "load data err = " + msg + ",code=" + code);
                }
                onDataLoaded(firstPage, true, null);
            }

            public void handleResult(SvKanCCMVTabRecEntity entity, long orgTimestamp) {
                // A newer result cancels filtering that is still running for an older one.
                RxUtils.unsubscribeAll(recSubscription);
                // filterTopMax and then filterDuplicates edit entity.list in place on an io
                // thread. Both read offset, which still holds the requested page's offset because
                // it is updated only in the subscriber below.
                recSubscription = rx.Observable.just(entity).map(new Func1<SvKanCCMVTabRecEntity, SvKanCCMVTabRecEntity>() {
                    @Override
                    public SvKanCCMVTabRecEntity call(SvKanCCMVTabRecEntity entity) {
                        filterTopMax(entity);
                        filterDuplicates(entity);
                        return entity;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        loading = false;
                    }
                }).subscribe(new Action1<SvKanCCMVTabRecEntity>() {
                    @Override
                    public void call(SvKanCCMVTabRecEntity entity) {
                        // A null entity is reported as an error, and the paging state is left
                        // unchanged.
                        boolean error = entity == null;
                        List<SvKanCCMVTabRecEntity.SvCCMVItemData> listSong = null;
                        if (!error) {
                            // The next loadMore continues from the offset the server returned.
                            hasMore = entity.hasNext;
                            offset = entity.offset;
                            listSong = entity.list;
                        }
                        onDataLoaded(firstPage, error, listSong);
                    }
                }, new SimpleErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        if (DebugLog.isDebug()) {
                            DebugLog.log("SvKanCCMVTabPresenter", "load data err = " + throwable.toString());
                        }
                        // Exceptions thrown while filtering end up here and are reported as a
                        // failed load.
                        onDataLoaded(firstPage, true, null);
                    }
                });
            }
        });
    }


    /**
     * Cancels both chains, clears the loading flags and both reporters. offset, hasMore and
     * topMaxRecords are kept.
     */
    public void release() {
        RxUtils.unsubscribeAll(recSubscription);
        RxUtils.unsubscribeAll(playSubscription);
        loading = false;
        pendingFirstPage = false;
        if (exposeStatsReporter != null) {
            exposeStatsReporter.clear();
        }
        if (exposeEventReporter != null) {
            exposeEventReporter.clear();
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    private CcmvTabContract.CcmvTabView<CcmvTabContract.EmptyMarker> getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    @Override
    public void onDataLoaded(boolean isFirstPage, boolean isError, List<SvKanCCMVTabRecEntity.SvCCMVItemData> des) {
        CcmvTabContract.CcmvTabView<CcmvTabContract.EmptyMarker> view = getView();
        loading = false;
        if (view != null) {
            view.setLoading(false);
            view.onDataLoaded(isFirstPage, isError, des);
        }
        if (pendingFirstPage) {
            pendingFirstPage = false;
            loadMore(true);
        }
    }

    /**
     * MV items start the vertical player and report MV_CLICK with mixid and mvid; H5 items open a
     * web page and report H5_CLICK with the index. The MV click is reported even when
     * playVerticalMv stops at one of its checks. Null items and other types are ignored.
     */
    public void onItemClick(final SvKanCCMVTabRecEntity.SvCCMVItemData item) {
        if (item != null) {
            if (item.isMvType()) {
                playVerticalMv(item);
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MV_CLICK).setScidAlbumid(String.valueOf(item.mixid)).setIvar1(item.mvid));
            } else if (item.isH5Type()) {
                openH5Page(item);
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.H5_CLICK).setSvar1(String.valueOf(item.index)));
            }
        }
    }

    /**
     * Passes the visible position range and the current list to both reporters.
     */
    public void reportExpose(int showPositionStart, int showPositionEnd, List<SvKanCCMVTabRecEntity.SvCCMVItemData> data) {
        if (DebugLog.isDebug()) {
            DebugLog.log("SvKanCCMVTabPresenter", "onBiExpose: start" + showPositionStart + ",end=" + showPositionEnd);
        }
        if (exposeStatsReporter != null) {
            exposeStatsReporter.onExpose(showPositionStart, showPositionEnd, data);
        }
        if (exposeEventReporter != null) {
            exposeEventReporter.onExpose(showPositionStart, showPositionEnd, data);
        }
    }


    /**
     * Removes items from the new page that the view already shows, and repeats within the page,
     * keeping the first occurrence by equals. For example, old list [A,B] and new page [B,C,C,D]
     * leave [C,D].
     */
    private void filterDuplicates(SvKanCCMVTabRecEntity entity) {
        CcmvTabContract.CcmvTabView<CcmvTabContract.EmptyMarker> view = getView();
        if (view != null && entity != null) {
            // A first page (offset 0) replaces the view's list, so only repeats within the page
            // are removed.
            List<SvKanCCMVTabRecEntity.SvCCMVItemData> oldList = offset > 0 ? view.getData() : null;
            List<SvKanCCMVTabRecEntity.SvCCMVItemData> newList = entity.list;
            Set<SvKanCCMVTabRecEntity.SvCCMVItemData> dif = new HashSet<>();
            if (newList != null && !newList.isEmpty()) {
                int beforeSize = newList.size();
                Iterator<SvKanCCMVTabRecEntity.SvCCMVItemData> it = newList.iterator();
                SvKanCCMVTabRecEntity.SvCCMVItemData data;
                while (it.hasNext()) {
                    data = it.next();
                    if (oldList != null && oldList.contains(data)) {
                        it.remove();
                        continue;
                    }
                    if (dif.contains(data)) {
                        it.remove();
                    } else {
                        dif.add(data);
                    }
                }

                int afterSize = newList.size();
                if (DebugLog.isDebug()) {
                    DebugLog.log("SvKanCCMVTabPresenter", "filterDup data: beforeSize=" + beforeSize + ",afterSize=" + afterSize + ",remove size = " + (beforeSize - afterSize));
                }
            }
        }
    }

    /**
     * Works only on first pages. It loads records once, drops top-mode items whose stored count is
     * above their own top_max, adds records for new top-mode items, prunes records that are
     * absent, and saves the result.
     */
    private void filterTopMax(SvKanCCMVTabRecEntity entity) {
        if (offset == 0) {
            if (exposeEventReporter != null) {
                // The event reporter is cleared on each first page, before any record is read or
                // changed.
                exposeEventReporter.clear();
            }
            synchronized (topMaxLock) {
            // Loaded once per presenter from the saved JSON and keyed by mvid. Null entries are
            // skipped, and a later duplicate mvid replaces an earlier one.
            if (topMaxRecords == null) {
                topMaxRecords = new ArrayMap<>();
                topMaxCacheStr = SvPreference.getInstance().a("KEY_SV_CCMVTAB_TOP_MAX_LIST", null);
                if (DebugLog.isDebug()) {
                    DebugLog.log("SvKanCCMVTabPresenter", "filterTopMax record top max: " + topMaxCacheStr);
                }
                List<SvKanCCMvTabTopRecordEntity> cacheData = JsonUtils.fromJson(topMaxCacheStr, SvKanCCMvTabTopRecordEntity.class);
                if (cacheData != null && !cacheData.isEmpty()) {
                    for (SvKanCCMvTabTopRecordEntity r : cacheData) {
                        if (r != null) {
                            topMaxRecords.put(r.mvid, r);
                        }
                    }
                }
            }
            Set<String> allTopMax = new HashSet<>();
            List<SvKanCCMVTabRecEntity.SvCCMVItemData> newList = entity.list;
            if (newList != null && !newList.isEmpty()) {
                Iterator<SvKanCCMVTabRecEntity.SvCCMVItemData> it = newList.iterator();
                SvKanCCMVTabRecEntity.SvCCMVItemData newItem;
                while (it.hasNext()) {
                    newItem = it.next();
                    // Items that are not top-mode are kept and never recorded.
                    if (newItem == null || !newItem.isTopMode()) {
                        continue;
                    }
                    allTopMax.add(newItem.mvid);
                    SvKanCCMvTabTopRecordEntity record = topMaxRecords.get(newItem.mvid);
                    if (record == null) {
                        // An mvid seen for the first time gets a new record built from the item,
                        // and the item stays in the list.
                        record = SvKanCCMvTabTopRecordEntity.build(newItem);
                        topMaxRecords.put(newItem.mvid, record);
                    } else {
                        /**
                         * 删除新发现大于已有最大次数的项
                         */
                        if (record.top_max > newItem.top_max) {
                            // For example, a stored count of 3 against an item top_max of 2
                            // removes the item; 2 against 2 keeps it.
                            it.remove();
                        }
                    }
                }
            }
            /**
             * 本次涉及到的top项都在列表中, 删除列表中其余项
             */
            if (!allTopMax.isEmpty()) {
                // For example, records {a,b,c} and top-mode items {a,d} in this page leave records
                // {a,d}, with d newly built. A page with no top-mode items prunes and saves
                // nothing.
                Set<String> toRemove = new HashSet<>(topMaxRecords.keySet());
                toRemove.removeAll(allTopMax);
                topMaxRecords.removeAll(toRemove);

                // Unlike the exposure path, this save runs directly on the io thread.
                String cacheStr = JsonUtils.toJson(topMaxRecords.values().toArray());
                if (DebugLog.isDebug()) {
                    DebugLog.log("SvKanCCMVTabPresenter", "filterTopMax update record cacheStr : " + cacheStr);
                }
                if (!TextUtils.equals(topMaxCacheStr, cacheStr)) {
                    topMaxCacheStr = cacheStr;
                    SvPreference.getInstance().b("KEY_SV_CCMVTAB_TOP_MAX_LIST", cacheStr);
                    DebugLog.log("SvKanCCMVTabPresenter","filterTopMax update to cache : "+cacheStr);
                }
            }
            }
        }

    }


    /**
     * Does nothing unless the item is of H5 type; title2 is passed as the page title and link as
     * the URL.
     */
    private void openH5Page(SvKanCCMVTabRecEntity.SvCCMVItemData d) {
        if (d != null && d.isH5Type()) {
            Bundle bundle = new Bundle();
            bundle.putString("web_title", d.title2);
            bundle.putString("web_url", d.link);
            bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
            bundle.putBoolean("felxo_fragment_has_playing_bar", true);
            KugouWebUtils.openWebFragment(bundle);
        }
    }

    /**
     * Checks the view, network, login, play mode and device support in that order; each failed
     * check shows a toast or prompts login, then stops. Only after all pass does the fee check run
     * on an io thread, with its result handled on the main thread.
     */
    private void playVerticalMv(final SvKanCCMVTabRecEntity.SvCCMVItemData item) {
        final CcmvTabContract.CcmvTabView<CcmvTabContract.EmptyMarker> view = getView();
        if (view == null) return;
        final Context context = view.getContext11();
        if (!DisplayUtil.isNetworkAvailable(context)) {
            ToastUtils.show(context, "未找到可用的网络连接");
            return;
        }
        if (!UserPrefs.isLogin()) {
            // The login screen is started only from an Activity that is not finishing; otherwise
            // the click does nothing.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                FanxingUtils.startLogin(context);
            }
            return;
        }
        if (PlayerSettings.getPlayMode() == PlayStateHolder.Mode.Run) {
            ToastUtils.show(view.getContext11(), "该模式暂不支持播放竖屏MV");
            return;
        }
        if (!SvModeUtils.isSupportSvMode()) {
            ToastUtils.show(view.getContext11(), "当前设备暂不支持播放竖屏MV");
            return;
        }
        if (item != null) {
            // Cancels an earlier fee check, so after rapid clicks only the latest item plays.
            if (playSubscription != null) {
                playSubscription.unsubscribe();
            }
            // The loading indicator is cleared in doOnTerminate, in onFeesLoaded, or in the error
            // handler.
            view.setLoading(true);
            playSubscription = rx.Observable.just(1).map(new Func1<Integer, MusicFeesHelper.Result>() {
                @Override
                public MusicFeesHelper.Result call(Integer value) {
                    // A blocking fee check using singer, song, hash and mixid, run on the io
                    // thread.
                    return MusicFeesHelper.check(item.singer, item.song, item.hash, item.mixid);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action0() {
                @Override
                public void call() {
                    view.setLoading(false);
                }
            }).subscribe(new Action1<MusicFeesHelper.Result>() {
                @Override
                public void call(MusicFeesHelper.Result result) {
                    onFeesLoaded(result);
                }

                private void onFeesLoaded(MusicFeesHelper.Result result) {
                    // A successful and playable result starts the player; a successful but
                    // unplayable result shows a rights-restriction toast; a failed check shows the
                    // generic failure toast.
                    if (result.isSuccess()) {
                        if (result.isPlayable()) {
                            startPlayActivity(context, buildPlayBundle(item.mvid, result.getSong()));
                        } else {
                            ToastUtils.show(view.getContext11(), "因版权所限，暂时无法观看");
                        }
                    } else {
                        ToastUtils.show(view.getContext11(), "播放竖屏MV失败");
                    }
                    view.setLoading(false);
                }
            }, new SimpleErrorAction() {
                @Override
                public void call(Throwable throwable) {
                    super.call(throwable);
                    handleFeesError(throwable);
                }

                private void handleFeesError(Throwable throwable) {
                    ToastUtils.show(view.getContext11(), "播放竖屏MV失败");
                    view.setLoading(false);
                }
            });
        }
    }

    /**
     * Also sets the play source to 19 in PlayerSettings, so the setting changes even if the
     * activity then fails to start.
     */
    private Bundle buildPlayBundle(String vid, KGSong vSong) {
        Bundle bundle = new Bundle();
        bundle.putString("vstr_id", vid);
        bundle.putParcelable("song", vSong);
        PlayerSettings.setCcPlaySource(19);
        return bundle;
    }

    /**
     * Looks up the activity class by name at runtime; a missing class or a failed launch is
     * caught, printed, and shown as the failure toast. FLAG_ACTIVITY_CLEAR_TOP closes activities
     * above an existing instance in the task.
     */
    private void startPlayActivity(final Context context, final Bundle bundle) {
        try {
            Class clazz = Class.forName("com.zaltatro.android.app.MediaActivity");
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.zaltatro.android.show_playpage");
            intent.setClass(context, clazz);
            if (bundle!=null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "播放竖屏MV失败");
        }
    }

}
