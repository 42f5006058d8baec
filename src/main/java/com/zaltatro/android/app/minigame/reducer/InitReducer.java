package com.zaltatro.android.app.minigame.reducer;

import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.data.InitAction;
import com.zaltatro.android.app.minigame.data.MergedGameListLoader;
import com.zaltatro.common.ad.Reducer;

/**
 * The user's played games came back: they become the recent games, played ones first, and the
 * state counts as loaded. A failed request leaves the lists as they were.
 */
public class InitReducer implements Reducer<InitAction, GameHomeState> {
    @Override
    public GameHomeState reduce(InitAction event, GameHomeState state) {
        GameHomeState newstate = new GameHomeState(state);
        if (event.playedList != null) {
            newstate.setRecentGames(MergedGameListLoader.toPlayedAppItems(event.playedList));
        }
        newstate.setLoaded(true);
        return newstate;
    }
}
