package com.zaltatro.android.netmusic.bills;

/**
 * A network page loaded a page at a time: each message 1 on the request handler asks for the current
 * page (from 1) with requestData(page, pageSize) or loadPage(page, pageSize); after a page came, the
 * next request asks for the one after it.
 */
public abstract class AbstractNetPaginationRequestFragment extends AbstractNetRequestFragment {

    private volatile int currentPage = 1;
    private int pageSize = 20;

    @Override
    boolean runRequest() {
        boolean loaded = requestData(currentPage, pageSize);
        if (loaded) {
            currentPage++;
        }
        return loaded;
    }

    protected boolean requestData(int page, int pageSize) {
        return loadPage(page, pageSize);
    }

    protected boolean loadPage(int page, int pageSize) {
        return false;
    }

    /** The page being requested, from 1. */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
