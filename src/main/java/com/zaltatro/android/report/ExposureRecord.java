package com.zaltatro.android.report;

/** What an exposure report carries: the item that came into view. */
public class ExposureRecord {

    /** One shown item: its id, its name and the extra that its list delivered with it. */
    public static class Entry {
        public final int id;
        public final String name;
        public final String extra;

        public Entry(int id, String name, String extra) {
            this.id = id;
            this.name = name;
            this.extra = extra;
        }
    }
}
