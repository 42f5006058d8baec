/*
 * Mutable holder for an X and a Y offset, both starting at zero.
 */
package com.zaltatro.android.app.player.toppop;

public class DragOffset {
    public int offsetX = 0;
    public int offsetY = 0;
}
