/*
 * Holds the paging values for a live-room list request: a category id that starts empty, and a
 * page size and current page that both start at 0.
 */
package com.zaltatro.fanxing.media.params;

public class LiveRoomListParams {

    private String biCategoryId = "";
    private int pageSize;
    private int currentPage;

    public void setBiCategoryId(String biCategoryId) {
        this.biCategoryId = biCategoryId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
