package com.zaltatro.framework.search;

/**
 * What one search tab keeps of its last search: the keyword, the tab's search type, whether the
 * keyword was the same as the search before, and how many results it holds.
 */
public class SearchResultCache {
    private String keyword;
    private int type;
    private boolean sameKeyword;
    private int count;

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
}
