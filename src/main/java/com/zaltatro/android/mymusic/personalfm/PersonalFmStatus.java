package com.zaltatro.android.mymusic.personalfm;

/** The personal FM's state in this process: when the user last entered it from the player. */
public class PersonalFmStatus {
    private static final PersonalFmStatus instance = new PersonalFmStatus();

    private volatile long lastEnterTime;

    public static PersonalFmStatus getInstance() {
        return instance;
    }

    public long getLastEnterTime() {
        return lastEnterTime;
    }

    public void setLastEnterTime(long time) {
        lastEnterTime = time;
    }
}
