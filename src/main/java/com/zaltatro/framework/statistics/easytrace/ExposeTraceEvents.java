package com.zaltatro.framework.statistics.easytrace;

/**
 * The exposure events of list items: an item counts as seen when it comes into view (or, for a
 * comment, when its menu opens), with where it was (svar1) and what it showed (svar2).
 */
public final class ExposeTraceEvents {

    /** A comment of a comment list or detail page was seen. */
    public static final EasyTraceEvent COMMENT_ITEM_EXPOSE = new EasyTraceEvent(31290, "COMMENT_ITEM_EXPOSE");

    private ExposeTraceEvents() {
    }
}
