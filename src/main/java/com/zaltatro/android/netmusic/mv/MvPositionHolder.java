/*
 * Wraps a mutable int position in an object.
 */
package com.zaltatro.android.netmusic.mv;

public class MvPositionHolder {
    public MvPositionHolder(int position) {
        this.position = position;
    }

    public int position;
}
