package com.zaltatro.framework.player;

import android.content.Context;

import com.zaltatro.common.player.kugouplayer.LibraryManager;

/**
 * Holds the players of the process for the component that owns them (the playback service): on
 * init the native player library is loaded once, so the first song does not wait for it.
 */
public class PlayerHolder {
    private static final PlayerHolder INSTANCE = new PlayerHolder();

    private Context context;
    private String owner;

    public static PlayerHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String owner) {
        this.context = context.getApplicationContext();
        this.owner = owner;
        LibraryManager.loadLibrary();
    }

    public synchronized void release() {
        this.context = null;
        this.owner = null;
    }
}
