/*
 * Mutable holder of a value plus a count that starts at zero.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.state;

public class Counter {
    public int value;
    public int count = 0;

    public Counter(int value) {
        this.value = value;
    }
}
