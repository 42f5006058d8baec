package com.zaltatro.android.mymusic.playlist.mv.event;

/** An action on an MV row (what, such as 297 its more menu, 304 the player's list) and the row's index. */
public class MvItemClickEvent {
    public final int what;
    public final int position;

    public MvItemClickEvent(int what) {
        this(what, -1);
    }

    public MvItemClickEvent(int what, int position) {
        this.what = what;
        this.position = position;
    }
}
