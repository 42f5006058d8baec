package com.zaltatro.android.app.miniapp.main.page.game.entity;

import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/**
 * A player of a compete game: the game's own user id (0 for an AI), name, avatar and sex, with
 * the level (segment) and score of the match. Two entities are equal when they show the same
 * player the same way, so a view rebinds only when something it shows changed.
 */
public class GameUserEntity implements INoProguard {

    public long gameUserId;
    public String nickName;
    public String avatarUrl;
    public int sex;
    private int level;
    private int score;
    private boolean ai;

    public GameUserEntity(long gameUserId, String nickName, String avatarUrl, int sex) {
        this.gameUserId = gameUserId;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isAi() {
        return ai;
    }

    public void setAi(boolean ai) {
        this.ai = ai;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GameUserEntity)) {
            return false;
        }
        GameUserEntity other = (GameUserEntity) o;
        return gameUserId == other.gameUserId && sex == other.sex && level == other.level
                && score == other.score && ai == other.ai
                && TextUtils.equals(nickName, other.nickName) && TextUtils.equals(avatarUrl, other.avatarUrl);
    }

    @Override
    public int hashCode() {
        return (int) (gameUserId ^ (gameUserId >>> 32));
    }
}
