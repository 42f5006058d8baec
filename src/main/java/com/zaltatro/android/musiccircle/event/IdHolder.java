/*
 * Wraps one public, mutable long id set at construction.
 */
package com.zaltatro.android.musiccircle.event;

public class IdHolder {

    public long id;

    public IdHolder(long id) {
        this.id = id;
    }
}
