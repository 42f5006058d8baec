package com.zaltatro.android.netmusic.discovery.video;

/**
 * Posted when the video being published changes: its tags and singers were picked again, or (when
 * coverChanged is set) its cover was replaced. The publish page rebuilds what it shows from it.
 */
public class ReleaseTagEvent {

    private final boolean coverChanged;

    public ReleaseTagEvent(boolean coverChanged) {
        this.coverChanged = coverChanged;
    }

    public boolean isCoverChanged() {
        return coverChanged;
    }
}
