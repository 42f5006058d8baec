/*
 * Process-wide singleton, created lazily with double-checked locking, that holds the last song
 * hash, a timestamp and a playing flag; callers write and read these through setters and getters.
 */
package com.zaltatro.android.app.player;

public class PlayerStateHolder {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully constructed
     * instance.
     */
    private static volatile PlayerStateHolder instance;

    public void setLastSongHash(String lastSongHash) {
        this.lastSongHash = lastSongHash;
    }

    private String lastSongHash;
    private long timestamp;
    private boolean playing = false;

    private PlayerStateHolder() {
    }

    public static PlayerStateHolder getInstance() {
        if(instance == null) {
            synchronized (PlayerStateHolder.class) {
                if(instance == null) {
                    instance = new PlayerStateHolder();
                }
            }
        }
        return instance;
    }

    public String getLastSongHash() {
        return lastSongHash;

    }

    public long getTimestamp() {
        return timestamp;

    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }


}
