package com.zaltatro.android.app.minigame.achievement.model;

import com.zaltatro.android.app.minigame.achievement.api.GameInfoEntity;

import java.util.List;

/**
 * One row of the achievement page's game grid: up to four games, best score first.
 */
public class GameRowGroup {
    private final List<GameInfoEntity.DataBean.GameListBean> games;

    public GameRowGroup(List<GameInfoEntity.DataBean.GameListBean> games) {
        this.games = games;
    }

    public List<GameInfoEntity.DataBean.GameListBean> getGames() {
        return games;
    }
}
