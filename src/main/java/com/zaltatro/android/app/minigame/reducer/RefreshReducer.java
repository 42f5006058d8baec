/*
 * Replaces the recent games of a copied state with the items of a GameListResult, unless the
 * result is marked fromLocal.
 */
package com.zaltatro.android.app.minigame.reducer;

import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.minigame.data.GameListResult;
import com.zaltatro.common.ad.Reducer;
import com.zaltatro.common.utils.DebugLog;

public class RefreshReducer implements Reducer<GameListResult, GameHomeState> {
    @Override
    public GameHomeState reduce(GameListResult event, GameHomeState state) {
        GameHomeState newstate = new GameHomeState(state);
        // The copy's recent list is cleared first, so a fromLocal result leaves it empty; debug
        // builds also merge local games after a result that is not fromLocal.
        newstate.getRecentGames().clear();
        if (!event.fromLocal) {
            newstate.setRecentGames(event.items);
            if (DebugLog.DEBUG){
                MiniGameUtils.loadLocalGames(newstate);
            }

        }
        return newstate;
    }
}
