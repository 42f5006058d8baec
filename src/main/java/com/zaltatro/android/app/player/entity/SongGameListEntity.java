package com.zaltatro.android.app.player.entity;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The songs that have a music game, as the game service lists them: each entry is kept whole
 * (the game page matches the playing song by its "id"), with the time the list was made.
 */
public class SongGameListEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private long timestamp;
        private List<JsonObject> list;

        public long getTimestamp() {
            return timestamp;
        }

        public List<JsonObject> getList() {
            return list;
        }
    }
}
