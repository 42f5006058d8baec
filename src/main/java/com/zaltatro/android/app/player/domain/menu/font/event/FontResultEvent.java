package com.zaltatro.android.app.player.domain.menu.font.event;

/**
 * The lyric font picked in the font menu: status 2 a downloaded font, at path; status 1 back to the
 * default font (no path).
 */
public class FontResultEvent {
    private final int status;
    private final String path;

    public FontResultEvent(int status, String path) {
        this.status = status;
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }
}
