package com.zaltatro.android.app.remixflutter.view;

/**
 * Whether the remix player's lyric panel is open. It outlives the page, so that a page rebuilt
 * while the panel was open shows it again.
 */
public class RemixLyricPanelState {
    public static boolean shown;
}
