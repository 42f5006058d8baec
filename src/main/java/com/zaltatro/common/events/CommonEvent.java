package com.zaltatro.common.events;

/** A general event named by its key; KEY_UPDATE asks the screens to reload the user's info. */
public class CommonEvent {

    public static final String KEY_UPDATE = "update";

    public final String key;

    public CommonEvent(String key) {
        this.key = key;
    }
}
