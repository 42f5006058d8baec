package com.zaltatro.framework.search;

/**
 * What one search tab keeps of its last search: the keyword, the tab's search type, whether the
 * keyword was the same as the search before, how many results it holds, how many pages were
 * loaded, and whether and how the keyword was corrected.
 */
public class SearchResultCache {
    private String keyword;
    private int type;
    private boolean sameKeyword;
    private int count;
    private int page;
    private int corrected;
    private int correctionMode;
    private String correctedKeyword;
    /** How a tag answered the search: 0 none, 1 forced to the tag, 2 the tag offered. */
    private int tagState;
    private int tagId;
    private String tagKeyword;
    /** Whether the last search found anything. */
    private boolean hasResult;

    public int getTagState() {
        return tagState;
    }

    public void setTagState(int tagState) {
        this.tagState = tagState;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagKeyword() {
        return tagKeyword;
    }

    public void setTagKeyword(String tagKeyword) {
        this.tagKeyword = tagKeyword;
    }

    public boolean hasResult() {
        return hasResult;
    }

    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSameKeyword() {
        return sameKeyword;
    }

    public void setSameKeyword(boolean sameKeyword) {
        this.sameKeyword = sameKeyword;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCorrected() {
        return corrected;
    }

    public void setCorrected(int corrected) {
        this.corrected = corrected;
    }

    public int getCorrectionMode() {
        return correctionMode;
    }

    public void setCorrectionMode(int correctionMode) {
        this.correctionMode = correctionMode;
    }

    public String getCorrectedKeyword() {
        return correctedKeyword;
    }

    public void setCorrectedKeyword(String correctedKeyword) {
        this.correctedKeyword = correctedKeyword;
    }
}
