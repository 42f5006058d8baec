package com.zaltatro.android.app.player.domain.fxavailablesongs;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.zaltatro.android.app.player.domain.fxavailablesongs.loader.FxAvailableSongsLoader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.base.ConfigManager;
import com.zaltatro.framework.database.FxAvailableSongsTable;

import java.util.List;

/**
 * Keeps the fxavailablesongs table (the songs the live rooms can play) up to date: the song list
 * archive at the live module's saved URL is loaded and replaces the table's rows, at most once a
 * day unless forced.
 */
public class FxAvailableSongsManager {

    /** The live module's saved value holding the song list archive's URL. */
    public static final String KEY_URL = "fxAvailableSongsUrl";
    private static final String KEY_LAST_UPDATE = "fxAvailableSongsUpdateTime";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static volatile boolean running;

    public static void updateDatabase(boolean force) {
        final String url = ConfigManager.getInstance().getString(KEY_URL, null);
        if (url == null || url.length() == 0 || running) {
            return;
        }
        long last = Long.parseLong(ConfigManager.getInstance().getString(KEY_LAST_UPDATE, "0"));
        if (!force && System.currentTimeMillis() - last < DAY) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> songs = new FxAvailableSongsLoader().querySongs(url);
                    if (songs != null && !songs.isEmpty()) {
                        replaceRows(songs);
                        ConfigManager.getInstance().putString(KEY_LAST_UPDATE,
                                String.valueOf(System.currentTimeMillis()));
                    }
                } finally {
                    running = false;
                }
            }
        }, "FxAvailableSongs").start();
    }

    private static void replaceRows(List<String> songs) {
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        ContentValues[] rows = new ContentValues[songs.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("name", songs.get(i));
        }
        resolver.delete(FxAvailableSongsTable.CONTENT_URI, null, null);
        resolver.bulkInsert(FxAvailableSongsTable.CONTENT_URI, rows);
    }
}
