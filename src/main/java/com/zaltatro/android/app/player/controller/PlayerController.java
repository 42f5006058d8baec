package com.zaltatro.android.app.player.controller;

/** The main screen's handle on the player page's controls, set while the player page lives. */
public class PlayerController {
}
