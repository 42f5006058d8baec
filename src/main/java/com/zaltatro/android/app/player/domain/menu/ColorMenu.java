package com.zaltatro.android.app.player.domain.menu;

/**
 * The colour panel of the player page, where the page's theme and base colours are shown.
 * One panel is kept per player page; it follows the page's colours while it shows.
 */
public class ColorMenu {

    private static ColorMenu instance;

    private boolean showing;

    private int themeColor;
    private int baseColor;

    public static synchronized ColorMenu getInstance() {
        if (instance == null) {
            instance = new ColorMenu();
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
    }
}
