/*
 * Wraps one int count, exposed read-only through getCount.
 */
package com.zaltatro.android.musiccircle.event;

public class CountHolder {

    private int count;

    public int getCount() {
        return count;
    }

}
