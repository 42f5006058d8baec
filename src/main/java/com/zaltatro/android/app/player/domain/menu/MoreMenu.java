package com.zaltatro.android.app.player.domain.menu;

/**
 * The "more" panel of the player page.
 * One panel is kept per player page; it follows the page's colours while it shows.
 */
public class MoreMenu {

    private static MoreMenu instance;

    private boolean showing;

    /** The colour (the page's colour index) the panel is drawn in. */
    private int color;

    public static synchronized MoreMenu getInstance() {
        if (instance == null) {
            instance = new MoreMenu();
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public boolean isShowing() {
        return showing;
    }

    /** The page's colour changed: the panel takes it. */
    public void updateColor(int color) {
        this.color = color;
    }
}
