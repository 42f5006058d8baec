/*
 * Bundles a public mutable counter and flag, starting at 0 and false.
 */
package com.zaltatro.android.app.player.toppop.state;

public class StateFlags {
    public int count = 0;
    public boolean enabled = false;
}
