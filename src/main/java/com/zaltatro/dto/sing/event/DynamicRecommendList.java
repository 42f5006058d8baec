package com.zaltatro.dto.sing.event;

import java.util.ArrayList;
import java.util.List;

/** One page of the singers the karaoke service recommends (none: an empty list). */
public class DynamicRecommendList {
    private List<DynamicRecommendPlayer> playerBaseList;

    public List<DynamicRecommendPlayer> getPlayerBaseList() {
        if (playerBaseList == null) {
            playerBaseList = new ArrayList<DynamicRecommendPlayer>();
        }
        return playerBaseList;
    }
}
