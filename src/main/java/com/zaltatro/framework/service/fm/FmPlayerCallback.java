package com.zaltatro.framework.service.fm;

/** Told by FmManager each time its player's state changes (FmManager.STATE_*). */
public interface FmPlayerCallback {

    void onFmStateChanged(int state);
}
