/*
 * Feed card of game entries with a label that defaults to an empty string and is read through
 * getLabel.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.app.minigame.api.GameContentEntity;

import java.util.List;

/**
 * 游戏中心
 */
public class GameCenterModel extends TabModel {
    public String label = "";
    public List<GameContentEntity> games;

    public String getLabel() {
        return label;
    }

    @Override
    public String getTitle() {
        return "游戏中心";
    }
}
