/*
 * Mutable holder of one boolean, set at construction and changeable later.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.state;

public class Flag {
    public boolean enabled;

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }
}
