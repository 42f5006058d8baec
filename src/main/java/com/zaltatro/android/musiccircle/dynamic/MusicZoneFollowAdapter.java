package com.zaltatro.android.musiccircle.dynamic;

import com.zaltatro.android.musiccircle.fragment.MusicZoneMediaBaseFragment;

/** The follow tab's list helper: whether the tab's first page was loaded. */
public class MusicZoneFollowAdapter {
    private boolean loaded;

    public MusicZoneFollowAdapter(MusicZoneMediaBaseFragment fragment) {
    }

    public boolean hasLoaded() {
        return loaded;
    }

    public void setLoaded() {
        loaded = true;
    }
}
