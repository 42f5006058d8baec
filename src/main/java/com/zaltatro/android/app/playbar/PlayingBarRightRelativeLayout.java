package com.zaltatro.android.app.playbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The right part of the playing bar (its buttons); a swipe on it counts unless its menu is open. */
public class PlayingBarRightRelativeLayout extends RelativeLayout {
    private boolean menuOpen;

    public PlayingBarRightRelativeLayout(Context context) {
        super(context);
    }

    public PlayingBarRightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayingBarRightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void setMenuOpen(boolean open) {
        menuOpen = open;
    }
}
