package com.zaltatro.dto.sing.event;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the hot dynamics as the sing service sends it: the events (opus posts) of the page,
 * and on the first page the ids of all the opuses the later pages will bring.
 */
public class EventDynamicHotInfo {

    private List<EventInfo> eventOpusInfo = new ArrayList<>();
    private long[] opusIds;

    public List<EventInfo> getEventOpusInfo() {
        return eventOpusInfo;
    }

    public void setEventOpusInfo(List<EventInfo> eventOpusInfo) {
        this.eventOpusInfo = eventOpusInfo;
    }

    public long[] getOpusIds() {
        return opusIds;
    }

    public void setOpusIds(long[] opusIds) {
        this.opusIds = opusIds;
    }
}
