package com.zaltatro.android.netmusic.search.cache;

import com.zaltatro.framework.netmusic.entity.MvPage;

/**
 * What the MV search keeps for one filter tag: the results gathered so far, the last page loaded
 * and the status of the last answer (1 success, -1 failure).
 */
public class SearchResultCache {

    private MvPage page;
    private int pageIndex;
    private int state;

    public MvPage getPage() {
        return page;
    }

    public void setPage(MvPage page) {
        this.page = page;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
