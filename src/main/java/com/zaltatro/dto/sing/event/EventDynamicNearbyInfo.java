package com.zaltatro.dto.sing.event;

import com.zaltatro.dto.sing.nearby.NearbyDynamicEntity;
import com.zaltatro.dto.sing.rank.LBSOpus;

import java.util.List;

/**
 * A page of the nearby feed as the sing service sends it: the neighbourhood's posts, the opus of
 * the people nearby, and whether more pages follow (isNext 1: this is the last).
 */
public class EventDynamicNearbyInfo {
    private List<NearbyDynamicEntity> tangFeedList;
    private List<LBSOpus> opusInfo;
    private int isNext;

    public List<NearbyDynamicEntity> getTangFeedList() {
        return tangFeedList;
    }

    public void setTangFeedList(List<NearbyDynamicEntity> tangFeedList) {
        this.tangFeedList = tangFeedList;
    }

    public List<LBSOpus> getOpusInfo() {
        return opusInfo;
    }

    public void setOpusInfo(List<LBSOpus> opusInfo) {
        this.opusInfo = opusInfo;
    }

    public int getIsNext() {
        return isNext;
    }

    public void setIsNext(int isNext) {
        this.isNext = isNext;
    }
}
