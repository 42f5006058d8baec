package com.zaltatro.android.app.player.event;

/** The player page opened from run mode; the hot-song config is loaded again. */
public class GoHotConfig {
}
