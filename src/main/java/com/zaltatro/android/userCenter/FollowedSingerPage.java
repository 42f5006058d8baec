package com.zaltatro.android.userCenter;

import com.zaltatro.common.userCenter.FollowedSingerInfo;

import java.util.ArrayList;

/** A page of the singers a user follows, as the server gave it: status 1 with the singers, else a failure. */
public class FollowedSingerPage {
    private int status;
    private ArrayList<FollowedSingerInfo> singers;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<FollowedSingerInfo> getSingers() {
        return singers;
    }

    public void setSingers(ArrayList<FollowedSingerInfo> singers) {
        this.singers = singers;
    }
}
