package com.zaltatro.android.mymusic.localmusic;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.LocalMusicManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The local songs' scan and the songs the user ticked in the local lists' edit mode. While a scan
 * runs ({@link #isEnabled()}) an empty list reads as "scanning" rather than "no songs".
 */
public class LocalMusicController {

    private static final LocalMusicController INSTANCE = new LocalMusicController();

    private final Set<LocalMusic> selected = new HashSet<>();
    private volatile boolean scanning;
    /** The local lists' edit mode: 0 none, else the mode the lists are in (1 the grouped list). */
    private volatile int mode;

    public static LocalMusicController getInstance() {
        return INSTANCE;
    }

    private LocalMusicController() {
    }

    /** Reloads the local songs; the scan counts as running until the reload is done. */
    public void scan() {
        scanning = true;
        LocalMusicManager.refreshLocalMusic();
        LocalMusicManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                scanning = false;
            }
        });
    }

    /** Reloads the local songs, so that the lists show them as the filter now chooses. */
    public void refreshList() {
        LocalMusicManager.refreshLocalMusic();
    }

    public boolean isEnabled() {
        return scanning;
    }

    public synchronized void select(LocalMusic music) {
        if (music != null) {
            selected.add(music);
        }
    }

    public synchronized void deselect(LocalMusic music) {
        selected.remove(music);
    }

    public synchronized boolean isSelected(LocalMusic music) {
        return music != null && selected.contains(music);
    }

    public synchronized void clearSelection() {
        selected.clear();
    }

    public synchronized int getSelectedCount() {
        return selected.size();
    }

    public int getMode() {
        return mode;
    }

    public boolean isInMode() {
        return mode != 0;
    }

    /** Leaves the edit mode: the ticks go, and the lists hear of it (LocalMusicEvent 6, arg the old mode). */
    public void exit() {
        int old = mode;
        mode = 0;
        clearSelection();
        com.zaltatro.android.mymusic.localmusic.event.LocalMusicEvent event = new com.zaltatro.android.mymusic.localmusic.event.LocalMusicEvent();
        event.type = 6;
        event.arg = old;
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
