/*
 * Handles CodeResult events by returning a copy of the home state whose sort type is the event's
 * code; every other field comes from the copy constructor.
 */
package com.zaltatro.android.app.minigame.reducer;

import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.data.CodeResult;
import com.zaltatro.common.ad.Reducer;

/**
 * 更新页面的排序规则
 */
public class FlagReducer implements Reducer<CodeResult, GameHomeState> {
    @Override
    public GameHomeState reduce(CodeResult event, GameHomeState state) {
      return applyStatus(event,state);
    }
    public GameHomeState applyStatus(CodeResult result, GameHomeState state) {
        GameHomeState map = new GameHomeState(state);
        map.setSortType(result.code);
        return map;
    }
}
