package com.zaltatro.android.mymusic;

/**
 * Keeps the state of the "my music" pages across them; the cloud playlist page resets it to 0
 * when it is destroyed.
 */
public class MyMusicStateManager {
    private static final MyMusicStateManager INSTANCE = new MyMusicStateManager();

    private volatile int state;

    public static MyMusicStateManager getInstance() {
        return INSTANCE;
    }

    public void setState(int state) {
        this.state = state;
    }
}
