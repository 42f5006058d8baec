package com.zaltatro.android.recentweek.model;

public class ListenCountResult extends BaseResult2 {

    /**
     * Never negative when filled by TotalListenRequest, which clamps it to 0.
     */
    private int listenTotal;
    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setListenTotal(int listenTotal) {
        this.listenTotal = listenTotal;
    }

    public int getListenTotal() {
        return listenTotal;
    }

    /** The listen count, as the rank pages read it: the same value as getListenTotal. */
    public int getCount() {
        return listenTotal;
    }
}
