package com.zaltatro.android.mymusic.playlist.event;

/**
 * The state of a cloud playlist sync, as the playlist page reads it: d() the sync was started by the
 * page itself, a() it is still running, b() it changed the lists.
 */
public class CloudSyncEvent {

    private final boolean running;
    private final boolean changed;
    private final boolean fromPage;

    public CloudSyncEvent(boolean running, boolean changed, boolean fromPage) {
        this.running = running;
        this.changed = changed;
        this.fromPage = fromPage;
    }

    public boolean a() {
        return running;
    }

    public boolean b() {
        return changed;
    }

    public boolean d() {
        return fromPage;
    }
}
