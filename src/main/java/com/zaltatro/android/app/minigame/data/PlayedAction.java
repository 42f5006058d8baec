package com.zaltatro.android.app.minigame.data;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.common.utils.NumberParser2;

/**
 * Event: the game with this app id was just played, so the game lists mark it as played. An app
 * id that is no number is game 0.
 */
public class PlayedAction implements MiniAppEvent {

    private final int gameId;

    public PlayedAction(String appId) {
        this.gameId = NumberParser2.parseInt(appId);
    }

    public int getGameId() {
        return gameId;
    }
}
