package com.zaltatro.android.netmusic.search.entity;

import com.zaltatro.android.netmusic.search.cache.SearchCache;

/**
 * One song search as the result page reports it: what was typed, where the search came from
 * (sourceType: -1 offline, 1 suggestion, 2 hot word ... 11 correction), the hint and corrected
 * keywords, and what the first page answered (search id, total, tag summary).
 */
public class SearchParams {
    private int searchType;
    private int sourceType;
    private String inputKeyword;
    private String traceKeyword;
    private String hintText;
    private String correctedKeyword;
    private String sessionId;
    private String searchId;
    private String totalText;
    private String tagSummary;
    /** A copy of the page's correction state when the search started. */
    private SearchCache cache;

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getInputKeyword() {
        return inputKeyword;
    }

    public void setInputKeyword(String inputKeyword) {
        this.inputKeyword = inputKeyword;
    }

    public String getTraceKeyword() {
        return traceKeyword;
    }

    public void setTraceKeyword(String traceKeyword) {
        this.traceKeyword = traceKeyword;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getCorrectedKeyword() {
        return correctedKeyword;
    }

    public void setCorrectedKeyword(String correctedKeyword) {
        this.correctedKeyword = correctedKeyword;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public String getTotalText() {
        return totalText;
    }

    public void setTotalText(String totalText) {
        this.totalText = totalText;
    }

    public String getTagSummary() {
        return tagSummary;
    }

    public void setTagSummary(String tagSummary) {
        this.tagSummary = tagSummary;
    }

    public void setCache(SearchCache cache) {
        this.cache = cache;
    }
}
