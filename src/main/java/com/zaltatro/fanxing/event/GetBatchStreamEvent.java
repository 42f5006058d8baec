package com.zaltatro.fanxing.event;

import java.util.List;

/** Asks the live pages to fetch (preload) the streams of these rooms in one batch. */
public class GetBatchStreamEvent {
    public List<Integer> roomIds;

    public GetBatchStreamEvent(List<Integer> roomIds) {
        this.roomIds = roomIds;
    }
}
