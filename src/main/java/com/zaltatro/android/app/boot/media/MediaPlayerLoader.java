/*
 * Owns one MediaPlayer in a lazily created singleton, so a media file can be prepared ahead of
 * time and played later. load sets the data source and starts asynchronous preparation. play
 * starts at once if preparation has finished; otherwise it sets a flag that the prepared callback
 * acts on, so play may come before or after preparation. release drops only the player. releaseAll
 * also forgets the path and the singleton, so the next getInstance builds a fresh player.
 * ensurePlayer rebuilds a player synchronously from the remembered path after release.
 */
package com.zaltatro.android.app.boot.media;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;

public class MediaPlayerLoader {

    private final String tag = "MediaPlayerLoader";
    private volatile static MediaPlayerLoader sInstance;
    /**
     * Set only by the prepared callback of the player built in the constructor; nothing here
     * resets it.
     */
    private boolean prepared = false;
    private boolean pendingPlay = false;
    private String dataPath;
    private boolean loaded = false;
    private MediaPlayer player;

    private MediaPlayerLoader() {
        this.player = new MediaPlayer();
        if (DebugLog.DEBUG) {
            DebugLog.d(tag, "new MediaPlayerLoader and new MediaPlayer");
        }
        // Registered only on this first player. A player built later by ensurePlayer does not get
        // this callback.
        this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (DebugLog.DEBUG) {
                    DebugLog.f("unicorn", "OnPreparedListener");
                }
                MediaPlayerLoader.this.prepared = true;
                if (MediaPlayerLoader.this.pendingPlay && MediaPlayerLoader.this.player != null) {
                    if (DebugLog.DEBUG) {
                        DebugLog.f("unicorn", "OnPreparedListener startPlay");
                    }
                    player.start();
                }
            }
        });
    }

    public static MediaPlayerLoader getInstance() {
        if (sInstance == null) {
            synchronized (MediaPlayerLoader.class) {
                if (sInstance == null) {
                    sInstance = new MediaPlayerLoader();
                }
            }
        }
        return sInstance;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void load(String path) throws IOException {
        // A repeat call with the same path after a load returns early. Any other path is set on
        // the same player.
        if (loaded && !TextUtils.isEmpty(dataPath) && dataPath.equals(path)) {
            if (DebugLog.DEBUG) {
                DebugLog.f(tag, "file already load,return direct");
            }
            return;
        }
        // The path is recorded before setDataSource, so it is kept even if setDataSource throws.
        // In that case loaded stays unchanged.
        dataPath = path;
        player.setDataSource(path);
        player.prepareAsync();
        loaded = true;
    }

    public void setDisplay(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    /**
     * Keeps dataPath and the flags, so ensurePlayer can later rebuild a player for the same file.
     */
    public void release() {
        if (DebugLog.isDebug()) {
            DebugLog.d(tag, "release MediaPlayer");
        }
        if (player != null) {
            player.release();
        }
        player = null;
    }

    public void releaseAll() {
        if (DebugLog.isDebug()) {
            DebugLog.d(tag, "releaseAll MediaPlayer");
        }
        if (player != null) {
            player.release();
        }
        player = null;
        dataPath = null;
        loaded = false;
        sInstance = null;
    }

    /**
     * Before preparation the request is deferred to the prepared callback. After release the
     * player is null and nothing starts.
     */
    public void play() {
        if (prepared) {
            if (player != null ) {
                player.start();
                if (DebugLog.DEBUG) {
                    DebugLog.f("unicorn", "pleyMethod startPlay");
                }
            }
        } else {
            pendingPlay = true;
        }
    }

    public void setVolume(float volume) {
        if (player != null) player.setVolume(volume, volume);
    }

    /**
     * Call this only while a player exists; it dereferences the player without a null check.
     */
    public void setListeners(MediaPlayer.OnErrorListener errorListener,
                             MediaPlayer.OnCompletionListener completionListener) {
        player.setOnErrorListener(errorListener);
        player.setOnCompletionListener(completionListener);
    }

    /**
     * Returns null when no path was ever loaded. It returns the existing player if there is one;
     * otherwise it builds and prepares a new player, which blocks until preparation finishes.
     */
    public MediaPlayer ensurePlayer() throws IOException {
        if (TextUtils.isEmpty(dataPath)) return null;
        if (player == null) {
            MediaPlayer newPlayer = new MediaPlayer();
            try {
                newPlayer.setDataSource(dataPath);
                newPlayer.prepare();
            } catch (IOException | RuntimeException e) {
                newPlayer.release();
                throw e;
            }
            player = newPlayer;
        }
        return player;
    }

}
