package com.zaltatro.framework.request;

import com.zaltatro.framework.search.SearchResultCache;

/**
 * The record of one search that is reported when it ends: where the first click went (keyword,
 * position, action type, singer and item), how often each action was taken on the results, and
 * the trace settings it is reported with. A record made for the all tab also carries the all
 * tab's keyword source, search type and scroll positions.
 */
public class MusicRequestManager extends SearchResultCache {
    private final boolean allTab;
    private int position;
    private int searchType;
    private int clickState;
    private int playCount;
    private int downloadCount;
    private int collectCount;
    private int shareCount;
    private int mvCount;
    private int moreCount;
    private String singerName;
    private String itemId;
    private String hintWord;
    private String tabLabel;
    private int traceMode;
    private int traceFlag;
    private int resultPosition = Integer.MIN_VALUE;
    private String keywordSource;
    private int tabSearchType;
    private String scrollPositions;
    private String ztcMark;

    public MusicRequestManager() {
        this(false);
    }

    public MusicRequestManager(boolean allTab) {
        this.allTab = allTab;
    }

    public boolean isAllTab() {
        return allTab;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public int getClickState() {
        return clickState;
    }

    public void setClickState(int clickState) {
        this.clickState = clickState;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getMvCount() {
        return mvCount;
    }

    public void setMvCount(int mvCount) {
        this.mvCount = mvCount;
    }

    public int getMoreCount() {
        return moreCount;
    }

    public void setMoreCount(int moreCount) {
        this.moreCount = moreCount;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getHintWord() {
        return hintWord;
    }

    public void setHintWord(String hintWord) {
        this.hintWord = hintWord;
    }

    public String getTabLabel() {
        return tabLabel;
    }

    public void setTabLabel(String tabLabel) {
        this.tabLabel = tabLabel;
    }

    public int getTraceMode() {
        return traceMode;
    }

    public void setTraceMode(int traceMode) {
        this.traceMode = traceMode;
    }

    public int getTraceFlag() {
        return traceFlag;
    }

    public void setTraceFlag(int traceFlag) {
        this.traceFlag = traceFlag;
    }

    public boolean hasResultPosition() {
        return resultPosition != Integer.MIN_VALUE;
    }

    public int getResultPosition() {
        return resultPosition;
    }

    public void setResultPosition(int resultPosition) {
        this.resultPosition = resultPosition;
    }

    public String getKeywordSource() {
        return keywordSource;
    }

    public void setKeywordSource(String keywordSource) {
        this.keywordSource = keywordSource;
    }

    public int getTabSearchType() {
        return tabSearchType;
    }

    public void setTabSearchType(int tabSearchType) {
        this.tabSearchType = tabSearchType;
    }

    public String getScrollPositions() {
        return scrollPositions;
    }

    public void setScrollPositions(String scrollPositions) {
        this.scrollPositions = scrollPositions;
    }

    public String getZtcMark() {
        return ztcMark;
    }

    public void setZtcMark(String ztcMark) {
        this.ztcMark = ztcMark;
    }

    @Override
    public String toString() {
        return "MusicRequestManager{keyword=" + getKeyword() + ", type=" + getType() + ", allTab=" + allTab
                + ", position=" + position + ", searchType=" + searchType + ", clickState=" + clickState
                + ", play=" + playCount + ", download=" + downloadCount + ", collect=" + collectCount
                + ", share=" + shareCount + ", mv=" + mvCount + ", more=" + moreCount
                + ", singer=" + singerName + ", item=" + itemId + ", tab=" + tabLabel
                + ", traceMode=" + traceMode + ", traceFlag=" + traceFlag + ", resultPosition=" + resultPosition
                + ", keywordSource=" + keywordSource + ", tabSearchType=" + tabSearchType
                + ", scrollPositions=" + scrollPositions + ", ztcMark=" + ztcMark + "}";
    }
}
