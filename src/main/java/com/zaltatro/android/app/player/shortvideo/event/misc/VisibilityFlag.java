/*
 * Mutable holder of one public visible flag, false until assigned.
 */
package com.zaltatro.android.app.player.shortvideo.event.misc;

public class VisibilityFlag {
    public boolean visible;
}
