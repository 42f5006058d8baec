package com.zaltatro.common.filemanager.protocol.tracker;

import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.SongUrlRequestor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The trackers that hear the result of each song url fetch, with the kind of fetch (1 KTV or
 * local, 2 short video, 3 charge or free part, 4 free, 5 cloud).
 */
public class UrlTrackerRegistry {
    /** Hears one song url fetch's result. */
    public interface Tracker {
        void track(SongUrlRequestor requestor, CommNetSongUrlInfo result, int trackerType);
    }

    private static final UrlTrackerRegistry INSTANCE = new UrlTrackerRegistry();

    private final List<Tracker> trackers = new CopyOnWriteArrayList<>();

    public static UrlTrackerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Tracker tracker) {
        if (tracker != null && !trackers.contains(tracker)) {
            trackers.add(tracker);
        }
    }

    public void track(SongUrlRequestor requestor, CommNetSongUrlInfo result, int trackerType) {
        for (Tracker tracker : trackers) {
            tracker.track(requestor, result, trackerType);
        }
    }
}
