package com.zaltatro.android.netmusic.search.history;

import com.zaltatro.android.app.common.mvp.BaseView;

/**
 * 搜索历史view
 */
public interface SearchHistoryView2 extends BaseView<SearchHistoryPresenter> {
    /**
     * 展示搜索历史
     */
    public void showHistory(String[] histories);
}
