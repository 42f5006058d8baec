package com.zaltatro.framework.service.record;

import com.zaltatro.framework.loader.PlayerStateCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The songs played while recording is on, kept in the service in the order they were added:
 * each has its hash (the key), its name, when it was played, from where and how often. A change
 * of the list is handed to the listeners (onSuccess with the keys in order).
 */
public class SongRecordManager {

    static class Entry {
        final String key;
        String name;
        long time;
        int source;
        boolean complete;
        int count;

        Entry(String key) {
            this.key = key;
        }
    }

    private static final SongRecordManager instance = new SongRecordManager();

    private final List<Entry> entries = new ArrayList<>();
    private final List<PlayerStateCallback> listeners = new CopyOnWriteArrayList<>();
    private boolean recording;
    private int selected = -1;

    public static SongRecordManager getInstance() {
        return instance;
    }

    public synchronized void start() {
        recording = true;
    }

    public synchronized void stop() {
        recording = false;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public void addListener(PlayerStateCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Notes that the song with this hash was played at time; ignored while not recording. */
    public void record(String hash, long time) {
        recordDetail(hash, time, 0, false, 1);
    }

    public void recordDetail(String hash, long time, int source, boolean complete, int count) {
        synchronized (this) {
            if (!recording || hash == null) {
                return;
            }
            Entry e = find(hash);
            if (e == null) {
                e = new Entry(hash);
                entries.add(e);
            }
            e.time = time;
            e.source = source;
            e.complete = complete;
            e.count += count;
        }
        changed();
    }

    public void recordSong(String name, String hash, long time) {
        record(hash, time);
        synchronized (this) {
            Entry e = find(hash);
            if (e != null) {
                e.name = name;
            }
        }
    }

    public void add(String hash) {
        synchronized (this) {
            if (hash == null || find(hash) != null) {
                return;
            }
            entries.add(new Entry(hash));
        }
        changed();
    }

    /** Removes the songs of this name. */
    public void delete(String name) {
        synchronized (this) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (name != null && name.equals(entries.get(i).name)) {
                    entries.remove(i);
                }
            }
        }
        changed();
    }

    public void deleteByKey(String hash) {
        synchronized (this) {
            Entry e = find(hash);
            if (e == null) {
                return;
            }
            entries.remove(e);
        }
        changed();
    }

    public void removeAt(int index) {
        synchronized (this) {
            if (index < 0 || index >= entries.size()) {
                return;
            }
            entries.remove(index);
            if (selected >= entries.size()) {
                selected = entries.size() - 1;
            }
        }
        changed();
    }

    /** Moves the song at from to the place to. */
    public void update(int from, int to) {
        synchronized (this) {
            if (from < 0 || from >= entries.size() || to < 0 || to >= entries.size()) {
                return;
            }
            entries.add(to, entries.remove(from));
        }
        changed();
    }

    public synchronized void select(int index) {
        selected = index >= 0 && index < entries.size() ? index : -1;
    }

    public void clear() {
        synchronized (this) {
            entries.clear();
            selected = -1;
        }
        changed();
    }

    private Entry find(String hash) {
        for (Entry e : entries) {
            if (e.key.equals(hash)) {
                return e;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void changed() {
        List<String> keys = new ArrayList<>();
        synchronized (this) {
            for (Entry e : entries) {
                keys.add(e.key);
            }
        }
        for (PlayerStateCallback listener : listeners) {
            listener.onSuccess(keys);
        }
    }
}
