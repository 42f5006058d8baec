package com.zaltatro.android.app.player.runmode;

/** Run mode asks to go on while the phone is off Wi-Fi; the activity asks the user first. */
public class RunModeEvent {
}
