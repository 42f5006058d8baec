package com.zaltatro.android.app.player;

/** A helper the player page's handler keeps a field of; the page calls nothing on it. */
public class PlayerPageHelper {
}
