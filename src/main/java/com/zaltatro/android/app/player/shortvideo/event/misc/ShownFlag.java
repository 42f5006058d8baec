/*
 * Holds a private shown flag that starts false.
 */
package com.zaltatro.android.app.player.shortvideo.event.misc;

public class ShownFlag {
    private boolean shown = false;

    public ShownFlag() {
        shown = false;
    }
}
