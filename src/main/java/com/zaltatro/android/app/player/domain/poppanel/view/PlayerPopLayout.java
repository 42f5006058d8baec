package com.zaltatro.android.app.player.domain.poppanel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer over the player page that holds its pop panels (the lyric popup among them). It starts
 * hidden; it shows while a panel is up and is dismissed with the page.
 */
public class PlayerPopLayout extends FrameLayout {
    public PlayerPopLayout(Context context) {
        super(context);
    }

    public PlayerPopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerPopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A panel is up on the layer. */
    public boolean isShowing() {
        return getVisibility() == VISIBLE && getChildCount() > 0;
    }

    /** Takes the panels down and hides the layer. */
    public void dismiss() {
        removeAllViews();
        setVisibility(GONE);
    }
}
