/*
 * Holds one boolean with no constructor argument, so it starts false.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist.event;

public class FlagHolder {
    public boolean flag;
}
