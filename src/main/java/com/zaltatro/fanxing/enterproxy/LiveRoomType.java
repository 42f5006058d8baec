package com.zaltatro.fanxing.enterproxy;

/** The kind of a live room: one streamed from a PC (code 0) or from a phone (code 1). */
public enum LiveRoomType {
    PC(0),
    MOBILE(1);

    private final int type;

    LiveRoomType(int type) {
        this.type = type;
    }

    /** the code the server uses for this kind */
    public int getType() {
        return type;
    }

    /** The kind with the server's code; an unknown code is a PC room. */
    public static LiveRoomType from(int type) {
        return type == MOBILE.type ? MOBILE : PC;
    }
}
