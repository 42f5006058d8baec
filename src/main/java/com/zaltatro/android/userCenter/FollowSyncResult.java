package com.zaltatro.android.userCenter;

import com.zaltatro.common.userCenter.FollowedSingerInfo;

import java.util.ArrayList;

/**
 * What syncing the followed singers with the server gave: resultCode 1 when the request went
 * through, then status 1 with the full follow list when it changed, or status 0 when it is as
 * stored.
 */
public class FollowSyncResult {
    private int resultCode;
    private int status;
    private ArrayList<FollowedSingerInfo> followList;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<FollowedSingerInfo> getFollowList() {
        return followList;
    }

    public void setFollowList(ArrayList<FollowedSingerInfo> followList) {
        this.followList = followList;
    }
}
