/*
 * Presenter contract for loading hot search words into a SearchHotView.
 */
package com.zaltatro.android.netmusic.search.history;

import com.zaltatro.android.app.common.mvp.BasePresenter;

/**
 * description:负责处理热门搜索词数据
 */
public interface SearchHotPresenter extends BasePresenter<SearchHotView> {

    void loadHotWords();
}
