package com.zaltatro.common.userCenter;

import java.util.ArrayList;

/**
 * A user's live works (the videos recorded in their live room) and the room's live state, as the
 * live-works list request reads them. The status is 1 once the list was read; the works card
 * announces the user as live while they are on air.
 */
public class UserCenterInfo {

    private int loadState;
    private int roomId;
    private int liveType;
    private long lastLiveTime;
    private boolean onLive;
    private int total;
    private ArrayList<UserDetail> mvList;
    public String rawJson;

    public int getStatus() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public void setLastLiveTime(long lastLiveTime) {
        this.lastLiveTime = lastLiveTime;
    }

    public void setOnLive(boolean onLive) {
        this.onLive = onLive;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCount() {
        return total;
    }

    public int getTotalCount() {
        return total;
    }

    /** The live room to enter while the user is on air. */
    public int getIndex() {
        return roomId;
    }

    public boolean shouldPostEvent() {
        return onLive;
    }

    public ArrayList<UserDetail> getItems() {
        return mvList;
    }

    public void setMvList(ArrayList<UserDetail> mvList) {
        this.mvList = mvList;
    }

    public boolean hasData() {
        return mvList != null && !mvList.isEmpty();
    }
}
