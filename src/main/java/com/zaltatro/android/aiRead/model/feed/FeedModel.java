package com.zaltatro.android.aiRead.model.feed;

import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's data, shared by its presenter and its adapter: the works shown, the next page to ask
 * for, whether the server has more, and the work playing now (its production id).
 */
public class FeedModel {
    final List<KGAIOpusData> items = new ArrayList<>();
    int nextPage = 1;
    boolean hasMore = true;
    String playingId;

    public List<KGAIOpusData> getItems() {
        return items;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getPlayingId() {
        return playingId;
    }

    public void setPlayingId(String playingId) {
        this.playingId = playingId;
    }
}
