package com.zaltatro.android.app.minigame.data;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.android.app.minigame.api.GameListEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;

import java.util.List;

/**
 * Event: the game list came back, with the recent games to show above it; both null when the
 * request failed.
 */
public class GameListAction implements MiniAppEvent {
    public final GameListEntity response;
    public final List<AppItem> recentGames;

    public GameListAction(GameListEntity response, List<AppItem> recentGames) {
        this.response = response;
        this.recentGames = recentGames;
    }
}
