/*
 * Mutable row model holding a Playlist with its title, track count, source label and type;
 * selected starts true.
 */
package com.zaltatro.android.app.common.comment.addplaylist.entity;

import com.zaltatro.android.common.entity.Playlist;

public class PlaylistItem {
    public int type;
    public Playlist playlist;
    public boolean selected = true;
    public long trackCount;
    public CharSequence title;
    public String source;
}
