package com.zaltatro.android.app.player.shortvideo.entity;

/**
 * The live state of a short video's author, as the live service answers: code 0 with data is a
 * good answer; data says whose it is (pid) and, when they are live, the room and its kind.
 */
public class SvLiveV2Entity {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public long pid;
        public long room_id;
        public int live_type;
        public boolean isStar;
    }
}
