package com.zaltatro.android.recentweek.model;

import java.util.ArrayList;

/**
 * Result of AuditionListRequest: the users who visited in the last week, their total, and the
 * server time of the answer (seconds).
 */
public class AuditionListResult extends BaseResult2 {

    private int total;
    private int serverTime;
    private ArrayList<RecentWeekUser> users;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getServerTime() {
        return serverTime;
    }

    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public ArrayList<RecentWeekUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<RecentWeekUser> users) {
        this.users = users;
    }
}
