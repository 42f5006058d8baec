package com.zaltatro.fanxing.category.entity;

/**
 * One page request of a live category list: which category (id, key, sub-category), which page,
 * refresh (uiMode 1) or next page (0), and the filters that go with it.
 */
public class LoadCategoryBO {
    private int cId;
    private String cKey;
    private int subId;
    private int page;
    private int uiMode;
    private boolean autoRefresh;
    private int lastStayPageIndex = -1;
    private int entranceType;
    private int liveTypeFilter;
    private int topRoomId;
    private int arId;
    private int sex;
    private boolean newStar;

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public void setcKey(String cKey) {
        this.cKey = cKey;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getUiMode() {
        return uiMode;
    }

    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setLastStayPageIndex(int lastStayPageIndex) {
        this.lastStayPageIndex = lastStayPageIndex;
    }

    public int getEntranceType() {
        return entranceType;
    }

    public void setEntranceType(int entranceType) {
        this.entranceType = entranceType;
    }

    public int getLiveTypeFilter() {
        return liveTypeFilter;
    }

    public void setLiveTypeFilter(int liveTypeFilter) {
        this.liveTypeFilter = liveTypeFilter;
    }

    public int getTopRoomId() {
        return topRoomId;
    }

    public void setTopRoomId(int topRoomId) {
        this.topRoomId = topRoomId;
    }

    public int getArId() {
        return arId;
    }

    public void setArId(int arId) {
        this.arId = arId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isNewStar() {
        return newStar;
    }

    public void setNewStar(boolean newStar) {
        this.newStar = newStar;
    }
}
