/*
 * Marks one game as played in each of the four game lists of a copied home state.
 */
package com.zaltatro.android.app.minigame.reducer;

import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.data.PlayedAction;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.common.ad.Reducer;

import java.util.List;

public class PlayedItemReducer implements Reducer<PlayedAction, GameHomeState> {
    @Override
    public GameHomeState reduce(PlayedAction event, GameHomeState state) {
        GameHomeState newstate = new GameHomeState(state);

        markPlayed(event.getGameId(), newstate.getCategoryGames());
        markPlayed(event.getGameId(), newstate.getNewGames());
        markPlayed(event.getGameId(), newstate.getHotGames());
        markPlayed(event.getGameId(), newstate.getRecentGames());
        return newstate;
    }

    /**
     * Skips a null list and stops at the first match in each list, returning the flagged item, or
     * null when the game is absent. Example: a game id found in both the category and hot lists is
     * flagged once in each.
     */
    private AppItem markPlayed(int gameId, List<AppItem> games) {
        if (games != null) {
            for (AppItem item : games) {
                if (item.gameId == gameId) {
                    item.setPlayed(true);
                    return item;
                }
            }
        }
        return null;
    }
}
