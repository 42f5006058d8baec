package com.zaltatro.android.app.minigame.api;

import java.util.List;

/**
 * The music game feed's answer: its games under data.list.
 */
public class GameContentResponse {

    public Data data;

    public static class Data {
        public List<GameContentEntity> list;
    }
}
