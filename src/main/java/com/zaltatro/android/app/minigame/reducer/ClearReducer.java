package com.zaltatro.android.app.minigame.reducer;

import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.data.IntResult;
import com.zaltatro.common.ad.Reducer;

/**
 * Clears the game home: an empty state, not loaded, with the sort type kept.
 */
public class ClearReducer implements Reducer<IntResult, GameHomeState> {
    @Override
    public GameHomeState reduce(IntResult event, GameHomeState state) {
        GameHomeState newstate = new GameHomeState();
        newstate.setSortType(state.getSortType());
        return newstate;
    }
}
