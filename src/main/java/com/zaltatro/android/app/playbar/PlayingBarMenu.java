package com.zaltatro.android.app.playbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The middle of the playing bar: the song's title, or a line of its lyric when that is on. */
public class PlayingBarMenu extends RelativeLayout {
    private boolean lyricShown;

    public PlayingBarMenu(Context context) {
        super(context);
    }

    public PlayingBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayingBarMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLyricShown() {
        return lyricShown;
    }

    public void setLyricShown(boolean shown) {
        lyricShown = shown;
    }
}
