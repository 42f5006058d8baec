/*
 * Holds one playlist together with a checked flag, initially true, and its index.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.model;

public class PlaylistChoice {
    public PlaylistInfo info;
    public boolean checked = true;
    public int index;
}
