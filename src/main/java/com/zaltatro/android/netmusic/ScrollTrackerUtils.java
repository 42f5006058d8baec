package com.zaltatro.android.netmusic;

import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;

/**
 * Ends the scroll and exposure trackers of the list pages when a page goes: whatever a tracker
 * still has pending is dropped. A page that never made its tracker passes null.
 */
public final class ScrollTrackerUtils {

    private ScrollTrackerUtils() {
    }

    public static void release(AdProcessReleasable tracker) {
        if (tracker != null) {
            tracker.release();
        }
    }

    /** The same as {@link #release}: a page stops listening to its tracker when it goes. */
    public static void unregister(AdProcessReleasable tracker) {
        release(tracker);
    }
}
