package com.zaltatro.fanxing.pro.beans;

import java.util.List;

/**
 * How many followed stars are live, as the live service answers the main page (read with Gson,
 * so the field names are the JSON keys): those that went live after the time the page asked
 * about (liveCount, with their kugou ids in liveList) and all that are live now
 * (totalLiveCount).
 */
public class LaterLiveCountEntity {

    public int liveCount;

    public int totalLiveCount;

    /** The kugou ids of the stars that went live after the time asked about. */
    public List<Long> liveList;
}
