package com.zaltatro.android.netmusic.search.entity;

import com.zaltatro.framework.netmusic.entity.SingerDetail;

/**
 * What the album search keeps for one sort tab: the results gathered so far, the last page loaded
 * and the status of the last answer (1 results, -1 none).
 */
public class SearchPageState {

    private SingerDetail result;
    private int page;
    private int status;

    public SingerDetail getResult() {
        return result;
    }

    public void setResult(SingerDetail result) {
        this.result = result;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
