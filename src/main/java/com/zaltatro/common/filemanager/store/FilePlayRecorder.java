package com.zaltatro.common.filemanager.store;

import java.util.LinkedHashMap;
import java.util.Map;

/** When each file (by hash) was last played in this process, for the play statistics. */
public final class FilePlayRecorder {

    private static final int MAX_FILES = 200;
    private static final Map<String, Long> lastPlayed = new LinkedHashMap<String, Long>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > MAX_FILES;
        }
    };

    private FilePlayRecorder() {
    }

    public static synchronized void markPlayed(String hash) {
        if (hash != null && hash.length() > 0) {
            lastPlayed.put(hash.toLowerCase(), System.currentTimeMillis());
        }
    }

    /** When the file was last marked played; 0 when it wasn't. */
    public static synchronized long getLastPlayed(String hash) {
        Long time = hash == null ? null : lastPlayed.get(hash.toLowerCase());
        return time == null ? 0L : time;
    }
}
