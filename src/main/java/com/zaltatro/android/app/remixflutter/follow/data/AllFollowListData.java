/*
 * Holds a follow list gathered from one or more batches. Status and error code sit in public
 * fields, while the count, list version and user list go through accessors.
 */
package com.zaltatro.android.app.remixflutter.follow.data;

import java.util.ArrayList;

public class AllFollowListData {

    public int status;
    public int errorCode;
    private int count;

    private ArrayList<UserInfo> userSaveInfos;


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Creates the list on first use and then appends, so repeated calls build up one list. A null
     * argument makes addAll throw after the empty list already exists.
     */
    public void addUserInfos(ArrayList<UserInfo> userSaveInfos) {
        if (this.userSaveInfos == null) {
            this.userSaveInfos = new ArrayList<>();
        }
        this.userSaveInfos.addAll(userSaveInfos);
    }

    /**
     * Returns null until addUserInfos first runs, and hands back the held list itself rather than
     * a copy.
     */
    public ArrayList<UserInfo> getUserSaveInfos() {
        return userSaveInfos;
    }

    private long listVer;

    public long getListVer() {
        return listVer;
    }

    public void setListVer(long listVer) {
        this.listVer = listVer;
    }

    @Override
    public String toString() {
        return "AllFollowListData{" +
                "status=" + status +
                ", error_code=" + errorCode +
                ", userSaveInfos=" + userSaveInfos +
                ", mCount=" + count +
                ", list_ver=" + listVer +
                '}';
    }
}
