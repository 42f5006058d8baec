package com.zaltatro.android.app.player.event;

/** The player page left its MV (short video) mode. */
public class MvModeExitEvent {
}
