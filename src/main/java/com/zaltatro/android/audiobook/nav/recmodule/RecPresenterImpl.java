/*
 * Loads personal book recommendations page by page on a new thread and hands the merged list to
 * the RecModelCallback on the main thread. If RecDisplayUtil reports the interval not elapsed, the
 * callback gets null with state 2 and no request is made. Otherwise page numbers 1 to 10 each pass
 * a filter on hasLoadedAll before fetchPage; each valid page is cleaned of invalid and already
 * subscribed or exposed albums and added to navBooks, and paging stops after an empty page or once
 * 100 books are collected. On completion or error notifyResult sends one model, clears navBooks
 * and the id set, and deletes expired exposure records on a worker thread.
 */
package com.zaltatro.android.audiobook.nav.recmodule;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.PlayPosition;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.nav.recmodule.callback.RecCallbacks;
import com.zaltatro.android.audiobook.nav.recmodule.data.LBookPersonRecModel;
import com.zaltatro.android.audiobook.nav.recmodule.data.PersonRecRequest;
import com.zaltatro.android.audiobook.nav.recmodule.helper.RecDisplayUtil;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.mymusic.program.sync.ProgramFollowSyncMgr;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program.ProgramRecStatisDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RecPresenterImpl extends BasePresenter {
    private final String TAG = "jdoe.NavPopRecPresenterImpl";
    /**
     * Cap on collected books; reaching it sets hasLoadedAll so later page numbers are filtered out
     * before fetching.
     */
    private final int maxItems = 100;

    private RecCallbacks.RecModelCallback view;
    private ProgramLoadState loadState = new ProgramLoadState();
    /**
     * Built lazily on the first valid page and reset to null after each result, so each load reads
     * the stores afresh.
     */
    private Set subscribedAlbumIds; // 已订阅的专辑id
    /**
     * volatile because the map step writes it on the request thread, the subscriber writes it on
     * the main thread, and the filter reads it.
     */
    private volatile boolean hasLoadedAll = false;
    /**
     * Copy-on-write because it is filled on the request thread and copied and cleared on the main
     * thread in notifyResult.
     */
    private List<LBookPersonRecModel.NavRecBook> navBooks = new CopyOnWriteArrayList<>();

    public RecPresenterImpl(RecCallbacks.RecModelCallback view) {
        this.view = view;
    }

    public void loadNavRecBooks() {
        // Too soon since the last display: the view is told at once with null and state 2.
        if (!RecDisplayUtil.isIntervalElapsed()) {
            loadState.setState(2);
            view.onModelLoaded(null);
            return;
        }

        loadState.setState(1);
        // Reset so the filter lets page numbers through again after an earlier load finished.
        hasLoadedAll = false;

        // Ten is the most pages one load can request.
        addSubscription(Observable.range(1, 10)
                .filter(new Func1<Integer, Boolean>() { // 在每页请求前,都需要true
                    @Override
                    public Boolean call(Integer integer) {
                        // 请求下一页的条件！！！
                        return !hasLoadedAll;
                    }
                }).flatMap(new Func1<Integer, Observable<LBookPersonRecModel>>() {
            @Override
            public Observable<LBookPersonRecModel> call(Integer integer) {
                if (DebugLog.isDebug) {
                    DebugLog.log(TAG, "getNavRecBookList.page:" + integer + ",thread:" + Thread.currentThread());
                }
                return PersonRecRequest.fetchPage(integer);
            }
        }).map(new Func1<LBookPersonRecModel, LBookPersonRecModel>() {
            @Override
            public LBookPersonRecModel call(LBookPersonRecModel model) {
                if (model == null || !model.hasValidDatas()) { //请求无效或无有效数据
                    // An invalid or empty page ends paging but is still passed on to onNext.
                    hasLoadedAll = true;
                } else {
                    // Runs on every valid page but fills the id set only the first time.
                    loadSubscribedIds();
                    List<LBookPersonRecModel.NavRecBook> filtered = filterSubscribed(model.getData());
                    if (CollectionUtils.isNotEmpty(filtered)) {
                        navBooks.addAll(filtered);
                    }
                    // e.g. 96 books plus a filtered page of 10 gives 106; the list may pass 100
                    // and is not trimmed.
                    if (navBooks.size() >= maxItems) {
                        hasLoadedAll = true;
                    }
                    return model;
                }
                return model;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LBookPersonRecModel>() {
                    @Override
                    public void onCompleted() {
                        // Completion and error both mark loading done and send whatever was
                        // collected; they differ only in state, 3 or 2.
                        hasLoadedAll = true;
                        loadState.setState(3);
                        notifyResult();
                        if (DebugLog.isDebug) {
                            DebugLog.log(TAG, "onCompleted:" + ",thread:" + Thread.currentThread());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hasLoadedAll = true;
                        loadState.setState(2);
                        notifyResult();
                        if (DebugLog.isDebug) {
                            DebugLog.log(TAG, "onError:" + e.getMessage() + ",thread:" + Thread.currentThread());
                        }
                    }

                    @Override
                    public void onNext(LBookPersonRecModel result) {
                        // onNext only logs; the view hears nothing until the stream ends.
                        if (DebugLog.isDebug) {
                            DebugLog.log(TAG, "onNext.size:" + countValid(result));
                        }
                    }
                }));
    }

    /**
     * Counts books in a valid model and gives zero for null or invalid ones; used only for
     * logging.
     */
    private int countValid(LBookPersonRecModel result) {
        int count = 0;
        if (result != null && result.hasValidDatas()) {
            count += result.getData().size();
        }
        return count;
    }

    @Override
    public void release() {
        super.release();
    }

    public ProgramLoadState getLoadState() {
        return loadState;
    }

    /**
     * 加载已订阅的专辑id，用于过滤推荐列表
     */
    private void loadSubscribedIds() {
        if (subscribedAlbumIds != null) {
            return;
        }
        subscribedAlbumIds = new HashSet();
        List<LocalProgram> myPrograms = ProgramFollowSyncMgr.getInstance().getLocalPrograms();
        List<PlayPosition> subscribedPrograms = ProgramRecStatisDao.queryExposedPrograms();
        // With neither source present the set stays empty, so filterSubscribed drops only entries
        // lacking an id or name.
        if (!CollectionUtils.isNotEmpty(myPrograms) && !CollectionUtils.isNotEmpty(subscribedPrograms)) {
            return;
        }
        if (CollectionUtils.isNotEmpty(myPrograms)) {
            for (LocalProgram localProgram : myPrograms) {
                subscribedAlbumIds.add(localProgram.getProgramId());
            }
        }
        if (CollectionUtils.isNotEmpty(subscribedPrograms)) {
            for (PlayPosition playPosition : subscribedPrograms) {
                // Each PlayPosition's getPosition value is added alongside the followed program
                // ids.
                subscribedAlbumIds.add(playPosition.getPosition());
            }
        }
    }

    private List<LBookPersonRecModel.NavRecBook> filterSubscribed(List<LBookPersonRecModel.NavRecBook> origin) {
        if (!CollectionUtils.isNotEmpty(origin)) {
            return origin;
        }
        List<LBookPersonRecModel.NavRecBook> removeList = new ArrayList<>();
        int originSize = origin.size();
        for (LBookPersonRecModel.NavRecBook book : origin) {
            // Entries with a non-positive id or a blank or whitespace-only name are dropped before
            // the id lookup.
            if (book.getAlbum_id() <= 0 || TextUtils.isEmpty(book.getAlbum_name())
                    || TextUtils.isEmpty(book.getAlbum_name().trim())) {
                removeList.add(book);
                continue;
            }
            // The lookup uses a boxed Long, so it matches only set entries equal to that Long.
            if (subscribedAlbumIds.contains(new Long(book.getAlbum_id()))) {
                removeList.add(book);
            }
        }
        // Removes from the page's own list and returns it, so the model passed downstream holds
        // the filtered books too.
        origin.removeAll(removeList);

        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "filterSubscibedBook:originSize:" + originSize + ",validSize:" + origin.size());
        }
        return origin;
    }

    private void notifyResult() {
        // Status 1 with a copy of navBooks when any were collected, status 0 with no data
        // otherwise; the copy stays intact after navBooks is cleared below.
        LBookPersonRecModel result = new LBookPersonRecModel();
        if (CollectionUtils.isNotEmpty(navBooks)) {
            result.setStatus(1);
            List<LBookPersonRecModel.NavRecBook> datas = new ArrayList<>();
            datas.addAll(navBooks);
            result.setData(datas);
        } else {
            result.setStatus(0);
        }
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "onRequestDone.size:" + countValid(result));
        }
        view.onModelLoaded(result);
        navBooks.clear();
        if (subscribedAlbumIds != null) {
            subscribedAlbumIds = null;
        }
        // 清除无效数据
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Expired exposure records are deleted off the main thread after each result.
                ProgramRecStatisDao.deleteExpired();
            }
        });
    }
}
