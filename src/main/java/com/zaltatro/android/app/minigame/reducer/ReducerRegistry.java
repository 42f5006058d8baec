/*
 * Assembles the home screen's reducer by registering one reducer for each of seven event classes
 * with ReducerBuilder, and returns the result typed as a reducer of MiniAppEvent.
 */
package com.zaltatro.android.app.minigame.reducer;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.data.CodeResult;
import com.zaltatro.android.app.minigame.data.GameListAction;
import com.zaltatro.android.app.minigame.data.GameListResult;
import com.zaltatro.android.app.minigame.data.InitAction;
import com.zaltatro.android.app.minigame.data.IntResult;
import com.zaltatro.android.app.minigame.data.PlayedAction;
import com.zaltatro.android.app.minigame.data.PlayedGamesAction;
import com.zaltatro.common.ad.Reducer;
import com.zaltatro.common.ad.ReducerBuilder;

public class ReducerRegistry {
    /**
     * Each event class appears once; a new event type needs its own register call here to be
     * paired with a reducer.
     */
    public static Reducer<MiniAppEvent, GameHomeState> buildReducers() {
        return ReducerBuilder.create()
                .register(InitAction.class, new InitReducer())
                .register(IntResult.class, new ClearReducer())
                .register(PlayedAction.class, new PlayedItemReducer())
                .register(GameListResult.class, new RefreshReducer())
                .register(GameListAction.class,new GameListReducer())
                .register(CodeResult.class,new FlagReducer())
                .register(PlayedGamesAction.class,new PlayedGameListReducer());
    }
}
