package com.zaltatro.android.app.player.domain.menu;

/**
 * The play-mode panel of the player page.
 * One panel is kept per player page; it follows the page's colours while it shows.
 */
public class ModeMenu {

    private static ModeMenu instance;

    private boolean showing;

    /** The colour (the page's colour index) the panel is drawn in. */
    private int color;

    public static synchronized ModeMenu getInstance() {
        if (instance == null) {
            instance = new ModeMenu();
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
