package com.zaltatro.android.app.player;

/** A task the player page keeps a field of; the page starts nothing through it. */
public class PlayerTask {
}
