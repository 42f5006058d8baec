/*
 * Holds one parsed follow-list page together with its reply header and network APM record. errCode
 * starts at 1, so a result that was never parsed reads as unsuccessful.
 */
package com.zaltatro.common.fxdialog.model;

import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.List;

public class FollowLiveDataResult {
    public int errCode = 1;
    public String msg;
    public long time;
    public int total;
    public int followCount;
    private ApmRecord netApmData;

    public long fetchTime;

    public long cacheTime;

    public int pageSize;
    public List<FollowArtistRoomInfo> roomInfos;
    /**
     * Set through markFinished when fetchFollowList hits an exception.
     */
    public boolean finished = false;

    public void markFinished() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSuccess() {
        return errCode == 0;
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns false only for errCode 0: 1002 returns true explicitly, and any other code, such as
     * 1 or -1, fails isValidCode and returns true.
     */
    public boolean needsRefresh() {
        if (!isValidCode()) {
            return true;
        }
        return errCode == 1002;
    }

    /**
     * Accepts 0 and 1002 only.
     */
    public boolean isValidCode() {
        return errCode == 0 || errCode == 1002;
    }

    public List<FollowArtistRoomInfo> getRoomInfos() {
        return roomInfos;
    }

    public void setRoomInfos(List<FollowArtistRoomInfo> roomInfos) {
        this.roomInfos = roomInfos;
    }

    public ApmRecord getNetApmData() {
        return netApmData;
    }

    public void setNetApmData(ApmRecord netApmData) {
        this.netApmData = netApmData;
    }

    @Override public String toString() {
        return "FollowLiveDataResult{" +
            "errCode=" + errCode +
            ", msg='" + msg + '\'' +
            ", time=" + time +
            ", total=" + total +
            ", followCount=" + followCount +
            ", netApmData=" + netApmData +
            ", mArtistRoomInfos=" + roomInfos +
            '}';
    }
}
