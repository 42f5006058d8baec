package com.zaltatro.android.app.player.runmode.runresult.event;

/** A run was saved or given up on the run result page; run totals and the player page refresh. */
public class RunResultEvent {
}
