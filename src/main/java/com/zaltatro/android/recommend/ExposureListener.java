package com.zaltatro.android.recommend;

import java.util.List;

/**
 * Takes the recommended items that were shown to the user, to report them to the recommender.
 */
public interface ExposureListener {

    void addExposure(ExposureItem item);

    void addExposures(List<ExposureItem> items);

    /**
     * One shown item: its numeric id, its text id ("hash": a global id, preferred over the
     * numeric one when set) and a label for the log.
     */
    class ExposureItem {
        public final long numericId;
        public final String hash;
        public final String label;

        public ExposureItem(long numericId, String hash, String label) {
            this.numericId = numericId;
            this.hash = hash;
            this.label = label;
        }
    }
}
