package com.zaltatro.framework.service;

import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ktv.KtvBasePlayerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Singleton; the KTV listen player of the playback service. It keeps a list of songs (a local
 * path, else the hash that the KTV player fetches), plays one at a time on the KTV player, counts
 * the time played, and holds the key range that the sing screen pitches within.
 */
public class LyricsParser extends KtvBasePlayerManager {
    private static volatile LyricsParser instance;

    private static class Song {
        final String source;
        final String name;

        Song(String source, String name) {
            this.source = source;
            this.name = name == null ? "" : name;
        }
    }

    private final List<Song> songs = new ArrayList<>();
    private int current = -1;
    private long playedTime;
    /** elapsedRealtime when the player last started playing; 0 while it does not play. */
    private long playingSince;
    private int startKey;
    private int endKey;

    private LyricsParser() {
        addPlayStateListener(new PlayerEventAdapter() {
            @Override
            public void onPlay() throws RemoteException {
                synchronized (LyricsParser.this) {
                    if (playingSince == 0) {
                        playingSince = SystemClock.elapsedRealtime();
                    }
                }
            }

            @Override
            public void onPause() throws RemoteException {
                countPlayed();
            }

            @Override
            public void onCompletion() throws RemoteException {
                countPlayed();
            }
        });
    }

    public static LyricsParser getInstance() {
        if (instance == null) {
            synchronized (LyricsParser.class) {
                if (instance == null) {
                    instance = new LyricsParser();
                }
            }
        }
        return instance;
    }

    private synchronized void countPlayed() {
        if (playingSince != 0) {
            playedTime += SystemClock.elapsedRealtime() - playingSince;
            playingSince = 0;
        }
    }

    private synchronized int addSong(String path, String hash, String name) {
        String source = !TextUtils.isEmpty(path) ? path : hash;
        if (TextUtils.isEmpty(source)) {
            return -1;
        }
        songs.add(new Song(source, name));
        return songs.size() - 1;
    }

    public void add(KGFile file) {
        addSong(file.getFilePath(), file.getHash(), file.getFileName());
    }

    public void addMusic(KGMusic music) {
        addSong(music.getFilePath(), music.getHash(), music.getDisplayName());
    }

    /** Adds the song; play starts it at once. */
    public void addMusicWrapper(KGMusicWrapper wrapper, boolean play) {
        int index = addSong(wrapper.getSourcePath(), wrapper.getHash(), wrapper.getDisplayName());
        if (play && index >= 0) {
            playAt(index);
        }
    }

    /** Plays the song at index from its start; an index off the list does nothing. */
    public void playAt(int index) {
        Song song;
        synchronized (this) {
            if (index < 0 || index >= songs.size()) {
                return;
            }
            current = index;
            song = songs.get(index);
        }
        countPlayed();
        playSource(song.source, 0);
        startPlay();
    }

    /** Plays path, added to the list when it is not there yet. */
    public void playByPath(String path) {
        int index = -1;
        synchronized (this) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).source.equals(path)) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            index = addSong(path, null, null);
        }
        playAt(index);
    }

    /**
     * Plays the first song from offset on whose name holds the keywords (any case). fromTag tells
     * where the search was started from and does not change the result.
     */
    public void search(String keywords, int fromTag, int offset) {
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        String wanted = keywords.toLowerCase(Locale.getDefault());
        int found = -1;
        synchronized (this) {
            for (int i = Math.max(0, offset); i < songs.size(); i++) {
                if (songs.get(i).name.toLowerCase(Locale.getDefault()).contains(wanted)) {
                    found = i;
                    break;
                }
            }
        }
        if (found >= 0) {
            playAt(found);
        }
    }

    @Override
    public void pause() {
        pausePlay();
    }

    public void resume() {
        startPlay();
    }

    public int getPosition() {
        return getCurrentPosition();
    }

    public int getPlayState() {
        return getPlayStatus();
    }

    /** The time played so far, ms, over all songs. */
    public synchronized long getPlayedTime() {
        return playedTime + (playingSince == 0 ? 0 : SystemClock.elapsedRealtime() - playingSince);
    }

    public boolean isPrepared() {
        return isPlayerReady();
    }

    public boolean isPaused() {
        return getPlayStatus() == KGPlayer.STATUS_PAUSED;
    }

    /** The lowest and highest key that the sing screen pitches within. */
    public synchronized void setKeyRange(int startKey, int endKey) {
        this.startKey = Math.min(startKey, endKey);
        this.endKey = Math.max(startKey, endKey);
    }
}
