package com.zaltatro.android.app.playbar;

/** An instruction for the playing bar (304 refresh, 306 show, 307 hide, 308 update the icon). */
public class PlayBarEvent2 {

    public final int what;
    public final Object obj;

    public PlayBarEvent2(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
