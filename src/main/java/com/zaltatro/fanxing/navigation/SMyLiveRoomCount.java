package com.zaltatro.fanxing.navigation;

/** How many of the live rooms the user follows are on air now, of how many in all. */
public class SMyLiveRoomCount {
    private int liveCount;
    private int total;

    public int getLiveCount() {
        return liveCount;
    }

    public int getTotal() {
        return total;
    }
}
