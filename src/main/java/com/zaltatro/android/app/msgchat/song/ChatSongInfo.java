/*
 * Mutable playback state for a song in chat. It holds the song, a type fixed at construction, mute
 * and loop flags and a song id. The flags start false and songId starts at 0 until set.
 */
package com.zaltatro.android.app.msgchat.song;

import com.zaltatro.android.common.entity.KGSong;

public class ChatSongInfo {
    private KGSong song;
    private int type;
    private boolean muted;
    private boolean looping;

    /**
     * Set separately from song; nothing here keeps the two in step.
     */
    private long songId;

    /**
     * type has no setter, so it stays as given here for the object's lifetime.
     */
    public ChatSongInfo(int type) {
        this.type = type;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public KGSong getSong() {
        return song;
    }

    public void setSong(KGSong song) {
        this.song = song;
    }

    public int getType() {
        return type;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
