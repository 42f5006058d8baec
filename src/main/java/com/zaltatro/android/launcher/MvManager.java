package com.zaltatro.android.launcher;

import de.greenrobot.event.EventBus;

/**
 * Tells the entries of the home screen that the set of entries on screen changed: the "more" panel
 * opened, the hot seats finished binding or stopped scrolling. An entry that counts its showings
 * or animates while seen listens for {@link VisibleItemsChangedEvent} and checks whether it is on
 * screen now.
 */
public class MvManager {

    /** Posted each time the entries on screen may have changed. */
    public static class VisibleItemsChangedEvent {
        public final long time;

        VisibleItemsChangedEvent(long time) {
            this.time = time;
        }
    }

    private static final MvManager INSTANCE = new MvManager();

    private MvManager() {
    }

    public static MvManager getInstance() {
        return INSTANCE;
    }

    public void refreshVisibleItems() {
        EventBus.getDefault().post(new VisibleItemsChangedEvent(System.currentTimeMillis()));
    }
}
