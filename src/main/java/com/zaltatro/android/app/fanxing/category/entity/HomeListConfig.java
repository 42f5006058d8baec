package com.zaltatro.android.app.fanxing.category.entity;

import java.io.Serializable;

/**
 * How a list of live rooms is shown: as a tab of the live page (with the bottom bar) or as a page
 * of its own with a title, where it was opened from, how the rooms are laid out, the room pinned
 * at its top, and the filters and report ids of the list it came from. It travels to the list
 * fragment in its arguments.
 */
public class HomeListConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean existBottomBar;
    private boolean singlePage;
    private int enterSource;
    private String pageTitle;
    private int displayType;
    private String emptyDesc;
    private int topRoomId;
    private int liveTypeFilter;
    private int arId;
    private String parentRecomJson;
    private String realBiCid;

    public void setExistBottomBar(boolean existBottomBar) {
        this.existBottomBar = existBottomBar;
    }

    public void setSinglePage(boolean singlePage) {
        this.singlePage = singlePage;
    }

    public int getEnterSource() {
        return enterSource;
    }

    public void setEnterSource(int enterSource) {
        this.enterSource = enterSource;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /** 1 lays the rooms out as a game list. */
    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setEmptyDesc(String emptyDesc) {
        this.emptyDesc = emptyDesc;
    }

    public void setTopRoomId(int topRoomId) {
        this.topRoomId = topRoomId;
    }

    /**
     * Set to false when a panel (labels, sub tabs) sits above the list; null leaves the choice to
     * the pinned room.
     */
    private Boolean showTopRoomHolderPadding;

    /**
     * With a room pinned at the top, the first row of rooms sits below it and keeps its padding;
     * an explicit setting wins.
     */
    public boolean isShowTopRoomHolderPadding() {
        if (showTopRoomHolderPadding != null) {
            return showTopRoomHolderPadding;
        }
        return topRoomId > 0;
    }

    public void setShowTopRoomHolderPadding(boolean show) {
        this.showTopRoomHolderPadding = show;
    }

    public void setLiveTypeFilter(int liveTypeFilter) {
        this.liveTypeFilter = liveTypeFilter;
    }

    public void setArId(int arId) {
        this.arId = arId;
    }

    public String getParentRecomJson() {
        return parentRecomJson;
    }

    public void setParentRecomJson(String parentRecomJson) {
        this.parentRecomJson = parentRecomJson;
    }

    /** The category id the list's reports go under. */
    public String getEntryFrom() {
        return realBiCid;
    }

    public void setRealBiCid(String realBiCid) {
        this.realBiCid = realBiCid;
    }

    public boolean isSinglePage() {
        return singlePage;
    }

    public boolean isExistBottomBar() {
        return existBottomBar;
    }

    public String getRealBiCid() {
        return realBiCid;
    }

    public int getTopRoomId() {
        return topRoomId;
    }

    public int getLiveTypeFilter() {
        return liveTypeFilter;
    }

    public String getEmptyDesc() {
        return emptyDesc;
    }

    public int getArId() {
        return arId;
    }
}
