package com.zaltatro.shortvideo.expose;

/** Decides which list items an exposure presenter reports. */
public interface ISvFilterBuilder {

    /** Whether the item at this position is one to report. */
    boolean filter(int id, Object item);
}
