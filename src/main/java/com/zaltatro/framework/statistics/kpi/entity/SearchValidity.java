package com.zaltatro.framework.statistics.kpi.entity;

/** Whether a search gave a valid result, with the search mode and keyword it was for. */
public class SearchValidity {
    private boolean valid;
    private int searchMode;
    private String keyword;

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
