package com.zaltatro.android.app.minigame.data;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.android.app.minigame.api.PlayedGameListEntity;

/**
 * Event: the signed-in user's played games came back; null when the request failed.
 */
public class InitAction implements MiniAppEvent {
    public final PlayedGameListEntity playedList;

    public InitAction(PlayedGameListEntity playedList) {
        this.playedList = playedList;
    }
}
