package com.zaltatro.android.netmusic.search;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;

/**
 * The lyric tab of the search screen, in its plainest form: it shows its title.
 */
public class SearchLyricFragment extends AbstractSearchResultPage {

    public SearchLyricFragment(SearchMainFragment fragment, OnSearchCountListener callback) {
        super(fragment, callback);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) contentView.findViewById(R.id.search_page_title)).setText(getTabNameResId());
    }

    @Override
    protected int getSubTabType() {
        return searchFragment.getTabIndex(9);
    }

    @Override
    public int getTabId() {
        return 9;
    }

    @Override
    public void bindCorrection(AuthorInfo2 info) {
        if (info != null) {
            showCorrectionTip(info);
        }
    }

    @Override
    protected int getLoadingType() {
        return 9;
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
        return R.string.kg_search_tab_lyric;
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
}
