/*
 * Drives the general search-history list from SearchHistoryCache, and updates SearchHistoryDb, the
 * SearchHistoryUtil store and the stored count alongside it. loadHistory reloads the cache on an
 * io thread and hands a copied array to the attached view on the main thread. deleteHistory and
 * clearHistory make their in-memory and preference changes on the caller's thread. clearHistory
 * also pushes file and table removal to a background executor and then reports a clear event.
 */
package com.zaltatro.android.netmusic.search.history;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.audiobook.search.SearchHistoryUtil;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.database.SearchHistoryDb;
import com.zaltatro.framework.netmusic.SearchHistoryCache;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索历史view presenter
 */
public class SearchHistoryPresenterImpl implements SearchHistoryPresenter {
    /**
     * Set by attachView and not cleared by detachView.
     */
    private SearchHistoryView2 view;

    @Override
    public void attachView(SearchHistoryView2 view) {
        this.setView(view);
    }

    @Override
    public void detachView() {

    }

    @Override
    public void loadHistory() {
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<String, String[]>() {
                    @Override
                    public String[] call(String temp) {
                        // Reloads the shared list before copying it. toArray gives the view its
                        // own array, separate from later changes to the list.
                        SearchHistoryCache.load();
                        String[] arr = new String[SearchHistoryCache.historyList.size()];
                        return SearchHistoryCache.historyList.toArray(arr);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String[]>() {
                    @Override
                    public void call(String[] histories) {
                        if (view != null) {
                            view.showHistory(histories);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.logError(throwable);
                    }
                });
    }

    @Override
    public void deleteHistory(String history) {
        // The entry is removed from all three stores. The count written below is the cache size
        // afterwards, e.g. 3 entries minus one writes 2.
        SearchHistoryDb.deleteHistory(history);
        SearchHistoryCache.historyList.remove(history);
        SearchHistoryUtil.remove(KGApplication.getContext(), history);
        int count = SearchHistoryCache.historyList.size();
        PreferenceManager2.getInstance().setSearchHistoryCount(count);

        // Only an emptied list refreshes the view, here with a zero-length array. A view must be
        // attached by this point.
        if (count == 0) {
            String[] arr = new String[SearchHistoryCache.historyList.size()];
            view.showHistory(SearchHistoryCache.historyList.toArray(arr));
        }
    }

    @Override
    public void clearHistory() {
        // This work is queued, so file and table removal may finish after the in-memory clear and
        // the view update below.
        clearHistoryFile();

        SearchHistoryCache.historyList.clear();
        // Written as 0 directly, since the cache was just cleared.
        PreferenceManager2.getInstance().setSearchHistoryCount(0);
        SearchHistoryUtil.clear(KGApplication.getContext());
        // The array is always zero-length, because the list was cleared just above.
        String[] arr = new String[SearchHistoryCache.historyList.size()];
        view.showHistory(SearchHistoryCache.historyList.toArray(arr));

        // Reports the clear after the view has been updated.
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.SEARCH_HISTORY_CLEAR);
        SearchTraceReporter.traceEvent(task);
    }

    /**
     * 清空历史搜索文件
     */
    private void clearHistoryFile() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Deletes the history directory only if it exists, then empties the whole table,
                // unlike deleteHistory's per-entry removal.
                if (FileUtils2.exists(StoragePaths.historyDir)) {
                    FileUtils2.delete(StoragePaths.historyDir);
                }
                // 清空表
                SearchHistoryDb.clearAll();
            }
        });
    }

    public void setView(SearchHistoryView2 view) {
        this.view = view;
    }
}
