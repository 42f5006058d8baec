/*
 * Event carrying a set of ids together with a total and a page size, all fixed at construction.
 */
package com.zaltatro.android.userCenter.event;

import java.util.HashSet;

public class FollowIdsEvent {

    private HashSet<Long> ids;
    private int total = 0;
    private int pageSize = 0;

    public FollowIdsEvent(int total, int pageSize, HashSet <Long> ids){
        this.total = total;
        this.pageSize = pageSize;
        // The set is stored by reference, so later changes to it show through getIds.
        this.ids = ids;
    }

    public HashSet<Long> getIds() {
        return ids;
    }

    public int getTotal() {
        return total;
    }

    public int getPageSize() {
        return pageSize;
    }
}
