package com.zaltatro.dto.sing.event;

import com.zaltatro.dto.sing.rank.LBSOpus;

import java.util.List;

/** The nearby-people row of the nearby feed (event type 203): the opus of each person nearby. */
public class DynamicPeopleListEventInfo extends EventInfo {
    private List<LBSOpus> opusInfo;

    public List<LBSOpus> getOpusInfo() {
        return opusInfo;
    }

    public void setOpusInfo(List<LBSOpus> opusInfo) {
        this.opusInfo = opusInfo;
    }
}
