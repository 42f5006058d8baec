package com.zaltatro.android.netmusic.discovery.exposure;

import com.zaltatro.android.netmusic.discovery.tracker.ScrollExposureTracker;

/**
 * The scroll exposure of a bill page (an album's songs): the rows seen, reported under the
 * bill's id as the page's key.
 */
public class ExposureHelper extends ScrollExposureTracker {

    public ExposureHelper(String source) {
        super(source);
    }

    /** The id of the bill shown; it may change once the bill's info loads. */
    public void setSourceId(String sourceId) {
        setPageKey(sourceId);
    }
}
