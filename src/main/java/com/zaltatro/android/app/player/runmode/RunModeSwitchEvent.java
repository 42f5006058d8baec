package com.zaltatro.android.app.player.runmode;

/** The player page switched into or out of run mode. */
public class RunModeSwitchEvent {
}
