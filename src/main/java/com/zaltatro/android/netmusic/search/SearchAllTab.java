package com.zaltatro.android.netmusic.search;

import android.view.View;
import android.widget.TextView;
import android.text.TextUtils;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;

/**
 * The all-results tab of the search screen, in its plainest form: it shows its title and records
 * where the list came to rest, for the search record SearchMainFragment reports.
 */
public class SearchAllTab extends AbstractSearchResultPage {
    /** First visible rows at each stop of the list, since the last report. */
    private final List<Integer> scrollPositions = new ArrayList<>();

    public SearchAllTab(SearchMainFragment fragment, OnSearchCountListener callback) {
        super(fragment, callback);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) contentView.findViewById(R.id.search_page_title)).setText(getTabNameResId());
    }

    @Override
    protected int getSubTabType() {
        return searchFragment.getTabIndex(0);
    }

    @Override
    public int getTabId() {
        return 0;
    }

    @Override
    public void bindCorrection(AuthorInfo2 info) {
        if (info != null) {
            showCorrectionTip(info);
        }
    }

    @Override
    protected int getLoadingType() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_page;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.search_page_loading;
    }

    @Override
    protected int getRefreshViewId() {
        return R.id.search_page_refresh;
    }

    @Override
    protected int getNoResultViewId() {
        return R.id.search_page_no_result;
    }

    @Override
    protected int getNoResultTipViewId() {
        return R.id.search_page_no_result_tip;
    }

    @Override
    protected int getTabNameResId() {
        return R.string.kg_search_tab_all;
    }

    @Override
    protected int getListViewId() {
        return R.id.search_page_list;
    }

    @Override
    public View getPageView() {
        return contentView;
    }

    @Override
    public boolean shouldShowCorrection() {
        return false;
    }

    @Override
    protected boolean isAllLoaded() {
        return true;
    }

    @Override
    protected boolean isOnlineRequired() {
        return false;
    }

    @Override
    protected AbstractKGAdapter getAdapter() {
        return null;
    }

    /** Shown when the pager selects this tab, hidden when it selects another. */
    public void onPageSelected(int index) {
        if (index == searchFragment.getTabIndex(0)) {
            onPageShown();
        } else {
            onPageHidden();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrollPositions.add(view.getFirstVisiblePosition());
        }
    }

    public String getKeywordSource() {
        return getSourceStat();
    }

    public int getSearchType3() {
        return getSearchType();
    }

    /** The recorded rows joined with commas, e.g. "0,12,30". */
    public String getScrollPositions() {
        return TextUtils.join(",", scrollPositions);
    }

    public void clearScrollPositions() {
        scrollPositions.clear();
    }
}
