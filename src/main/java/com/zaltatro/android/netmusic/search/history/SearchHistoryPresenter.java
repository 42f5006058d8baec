package com.zaltatro.android.netmusic.search.history;

import com.zaltatro.android.app.common.mvp.BasePresenter;

/**
 * 搜索历史view presenter
 */
public interface SearchHistoryPresenter extends BasePresenter<SearchHistoryView2> {
    /**
     * 加载搜索历史
     */
    public void loadHistory();

    /**
     * 删除搜索历史
     */
    public void deleteHistory(String history);

    /**
     * 清空搜索历史
     */
    public void clearHistory();
}
