/*
 * Carries the total collector count, posted on the event bus after each successful page load.
 */
package com.zaltatro.android.netmusic.bills.special.collect.view;

public class CollectCountEvent {
    private long count;

    public CollectCountEvent(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
