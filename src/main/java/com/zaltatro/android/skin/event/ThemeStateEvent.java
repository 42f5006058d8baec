package com.zaltatro.android.skin.event;

/**
 * Tells the skin pages that a theme's state moved: 1 an update is offered, 2 the theme is now in
 * use, 3 a download failed and the saved state comes back.
 */
public class ThemeStateEvent {
    private final int type;

    public ThemeStateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
