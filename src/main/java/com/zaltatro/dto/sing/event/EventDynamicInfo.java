package com.zaltatro.dto.sing.event;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the followed (or friends') feed as the sing service sends it: its events, how many
 * events there are in all (eventNum, 0 when the server doesn't count them), how many are new since
 * the last visit, and a tip to show above the feed.
 */
public class EventDynamicInfo {
    private List<EventInfo> eventOpusInfo = new ArrayList<>();
    private int eventNum;
    private int newEventNum;
    private String tips;

    public List<EventInfo> getEventOpusInfo() {
        return eventOpusInfo;
    }

    public void setEventOpusInfo(List<EventInfo> eventOpusInfo) {
        this.eventOpusInfo = eventOpusInfo;
    }

    public int getEventNum() {
        return eventNum;
    }

    public void setEventNum(int eventNum) {
        this.eventNum = eventNum;
    }

    public int getNewEventNum() {
        return newEventNum;
    }

    public void setNewEventNum(int newEventNum) {
        this.newEventNum = newEventNum;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
