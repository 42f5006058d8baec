/*
 * Carries a position and an enabled flag in public fields, set by the single constructor and still
 * writable afterward.
 */
package com.zaltatro.android.albumsquare.square.event;

public class AlbumPositionEvent {

    public AlbumPositionEvent(int position, boolean enabled) {
        this.position = position;
        this.enabled = enabled;
    }

    public int position;
    public boolean enabled;
}
