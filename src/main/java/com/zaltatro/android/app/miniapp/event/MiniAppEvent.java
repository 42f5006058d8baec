package com.zaltatro.android.app.miniapp.event;

/**
 * An event of the mini-game home: what a loader emits and a reducer folds into the home state.
 */
public interface MiniAppEvent {
}
