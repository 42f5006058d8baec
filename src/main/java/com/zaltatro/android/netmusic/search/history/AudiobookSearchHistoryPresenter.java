/*
 * Drives the audiobook search-history list from the store kept by SearchHistoryUtil, and keeps the
 * shared SearchHistoryCache list, the SearchHistoryDb table and the stored history count in step
 * on delete and clear. A view is attached through attachView and receives arrays through
 * showHistory. Loading reads the store on an io thread and delivers the result on the main thread.
 */
package com.zaltatro.android.netmusic.search.history;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.audiobook.search.SearchHistoryUtil;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.database.SearchHistoryDb;
import com.zaltatro.framework.netmusic.SearchHistoryCache;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 电台搜索历史presenter
 */
public class AudiobookSearchHistoryPresenter implements SearchHistoryPresenter {
    /**
     * Set by attachView; detachView leaves it in place, so later callbacks still reach the last
     * attached view.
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
        // The empty string only starts the chain. map ignores it and reads the history store on
        // the io scheduler, which keeps disk access off the main thread.
        rx.Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<String, String[]>() {
                    @Override
                    public String[] call(String temp) {
                        return SearchHistoryUtil.getHistory(KGApplication.getContext());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String[]>() {
                    @Override
                    public void call(String[] histories) {
                        // Skips delivery when no view has been attached yet.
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
        SearchHistoryUtil.remove(KGApplication.getContext(), history);
        // Store size is taken after the removal, e.g. one entry left and then deleted gives 0.
        int newSize = SearchHistoryUtil.size(KGApplication.getContext());

        SearchHistoryDb.deleteHistory(history);
        SearchHistoryCache.historyList.remove(history);
        // The saved count follows the shared cache list, not the audiobook store.
        int count = SearchHistoryCache.historyList.size();
        PreferenceManager2.getInstance().setSearchHistoryCount(count);

        // Only an emptied store refreshes the view, here with an empty array; otherwise the view
        // is left as is. A view must be attached by this point.
        if (newSize == 0) {
            view.showHistory(new String[0]);
        }
    }

    @Override
    public void clearHistory() {
        // 删除历史搜索
        String[] histories = SearchHistoryUtil.getHistory(KGApplication.getContext());
        // The histories were read before clearing, so each one can still be removed from the
        // database and the shared cache below.
        SearchHistoryUtil.clear(KGApplication.getContext());
        // 从历史中移除
        for (String history : histories) {
            SearchHistoryDb.deleteHistory(history);
            SearchHistoryCache.historyList.remove(history);
        }
        PreferenceManager2.getInstance().setSearchHistoryCount(SearchHistoryCache.historyList.size());
        // Array length comes from the store's size after the clear.
        String[] arr = new String[SearchHistoryUtil.size(KGApplication.getContext())];
        view.showHistory(arr);
    }

    private void persistHistory(final String[] histories) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Runs on the background executor. The history directory is removed only when the
                // shared cache is empty, and the given histories are then inserted into the
                // database.
                if (SearchHistoryCache.historyList.size() == 0) {
                    if (FileUtils2.exists(StoragePaths.historyDir)) {
                        FileUtils2.delete(StoragePaths.historyDir);
                    }
                }
                SearchHistoryDb.insertAll(histories);
            }
        });
    }

    public void setView(SearchHistoryView2 view) {
        this.view = view;
    }
}
