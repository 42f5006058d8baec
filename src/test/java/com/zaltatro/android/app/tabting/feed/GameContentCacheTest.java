package com.zaltatro.android.app.tabting.feed;

import static org.junit.Assert.assertTrue;

import com.zaltatro.android.app.minigame.api.GameContentEntity;
import com.zaltatro.android.app.minigame.api.GameContentResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.GameResponse;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.common.utils.TabConfig;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The listen tab's game cards, fetched a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class GameContentCacheTest {

    /** After the first page of games, loading more on the feed's third page asks for the games' second page. */
    @Test
    public void loadingMoreAsksForTheNextPageOfGames() throws Exception {
        TabConfig.ModuleConfig.forceDefault = true;
        TabConfig.ModuleConfig.loadConfig();
        GameContentCache cache = new GameContentCache();
        PlayQueueState refresh = new PlayQueueState().setMaxSize(1).setRetryCount(1);
        GameResponse response = new GameResponse();
        response.gameContent = new GameContentResponse();
        response.gameContent.data = new GameContentResponse.Data();
        response.gameContent.data.list = Arrays.asList(new GameContentEntity(), new GameContentEntity());
        cache.applyResponse(cache.createRequest(refresh), response, 1, 0);

        JSONObject more = cache.buildJson(new PlayQueueState().setMaxSize(2).setRetryCount(3), false, null);

        assertTrue(more.getString("url"), more.getString("url").matches(".*[?&]page=2(&.*)?"));
    }
}
