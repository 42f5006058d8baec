package com.zaltatro.android.app.player.domain.fxavailablesongs;

/**
 * Keeps the fxavailablesongs table (the songs the live rooms can play) up to date. The main
 * screen asks for an update when the live-room song list is reported changed.
 */
public class FxAvailableSongsManager {

    private static volatile boolean updatePending;
    private static volatile long lastRequestTime;

    /** Marks the table for an update; {@code force} asks for it even when one was requested lately. */
    public static void updateDatabase(boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastRequestTime > 24L * 60 * 60 * 1000) {
            lastRequestTime = now;
            updatePending = true;
        }
    }

    public static boolean isUpdatePending() {
        return updatePending;
    }

    private static volatile FxAvailableSongsManager instance;

    /** Whether the last song asked about can be requested in the live rooms. */
    private volatile boolean songAvailable;
    /** The player's state when the page last showed. */
    private volatile int playerState;
    /** The live-room message shown with the entry; null when there is none. */
    private volatile com.zaltatro.common.msgcenter.entity.MsgEntity message;

    public static FxAvailableSongsManager getInstance() {
        if (instance == null) {
            synchronized (FxAvailableSongsManager.class) {
                if (instance == null) {
                    instance = new FxAvailableSongsManager();
                }
            }
        }
        return instance;
    }

    /** Looks the song up among the songs available to the live rooms (by its name). */
    public void query(String songName, String singerName) {
        songAvailable = songName != null && com.zaltatro.framework.database.TopSongDao.getMatchCount(songName) > 0;
    }

    public boolean isSongAvailable() {
        return songAvailable;
    }

    public void update(int state) {
        playerState = state;
    }

    public int getPlayerState() {
        return playerState;
    }

    public void setMessage(com.zaltatro.common.msgcenter.entity.MsgEntity message) {
        this.message = message;
    }

    public com.zaltatro.common.msgcenter.entity.MsgEntity getMessage() {
        return message;
    }

    /** The player page went away: what it was told is forgotten. */
    public void release() {
        songAvailable = false;
        message = null;
    }
}
