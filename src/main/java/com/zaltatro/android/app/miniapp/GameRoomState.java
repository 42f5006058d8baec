package com.zaltatro.android.app.miniapp;

import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Who plays the running mini game's match: the current user, the opponents (for a duel, one),
 * the fight key the server gave the match (its results are reported with it) and whether the
 * match was found by automatic matching. The session replaces it as the match is set up: first
 * with only the current user or the auto-match flag, then with both players.
 */
public class GameRoomState {

    private GameUserEntity currentUser;

    private List<GameUserEntity> opponents = new ArrayList<>();

    private String fightKey;

    private boolean autoMatch;

    public GameUserEntity getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(GameUserEntity currentUser) {
        this.currentUser = currentUser;
    }

    /** Never null; empty until the opponents are known. */
    public List<GameUserEntity> getOpponents() {
        return opponents;
    }

    public void setOpponents(List<GameUserEntity> opponents) {
        this.opponents = opponents == null ? new ArrayList<GameUserEntity>() : new ArrayList<>(opponents);
    }

    public String getFightKey() {
        return fightKey;
    }

    public void setFightKey(String fightKey) {
        this.fightKey = fightKey;
    }

    public boolean isAutoMatch() {
        return autoMatch;
    }

    public void setAutoMatch(boolean autoMatch) {
        this.autoMatch = autoMatch;
    }
}
