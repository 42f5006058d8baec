/*
 * View contract for hot search words: showHotWords renders a list, and hide removes the section
 * when none can be shown.
 */
package com.zaltatro.android.netmusic.search.history;

import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.netmusic.search.hintword.SearchHotBean;

import java.util.List;

/**
 * description:热搜推荐界面view
 */
public interface SearchHotView extends BaseView<SearchHotPresenter> {

    void showHotWords(List<SearchHotBean> list);

    void hide();
}
