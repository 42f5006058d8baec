package com.zaltatro.android.app.crossplatform.history;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices that the phone cast to in this run, newest first, each with the player details that
 * it reported. A new scan starts it over.
 */
public class CrossPlatformHistory {

    private static final int MAX_SIZE = 10;
    private static final CrossPlatformHistory INSTANCE = new CrossPlatformHistory();

    private final List<Entry> entries = new ArrayList<>();
    private boolean initialized;

    public static CrossPlatformHistory getInstance() {
        return INSTANCE;
    }

    /** Starts the history once; later calls keep what it holds. */
    public synchronized void init() {
        if (!initialized) {
            entries.clear();
            initialized = true;
        }
    }

    public synchronized void reset() {
        entries.clear();
        initialized = false;
    }

    /** Records a connected device (moved to the front if it is there already). */
    public synchronized void add(Object device, Object playerInfo) {
        if (device == null) {
            return;
        }
        init();
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).device.equals(device)) {
                entries.remove(i);
            }
        }
        entries.add(0, new Entry(device, playerInfo));
        while (entries.size() > MAX_SIZE) {
            entries.remove(entries.size() - 1);
        }
    }

    private static class Entry {
        public final Object device;
        public final Object playerInfo;

        Entry(Object device, Object playerInfo) {
            this.device = device;
            this.playerInfo = playerInfo;
        }
    }
}
