package com.zaltatro.android.app.minigame.data;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.android.app.minigame.api.GameListEntity;
import com.zaltatro.android.app.minigame.api.PlayedGameListEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;

import java.util.List;

/**
 * Event: the game list and the user's played games came back together, with the recent games to
 * show; all null when either request failed.
 */
public class PlayedGamesAction implements MiniAppEvent {
    public final List<AppItem> recentGames;
    public final GameListEntity gameList;
    public final PlayedGameListEntity playedList;

    public PlayedGamesAction(List<AppItem> recentGames, GameListEntity gameList, PlayedGameListEntity playedList) {
        this.recentGames = recentGames;
        this.gameList = gameList;
        this.playedList = playedList;
    }
}
