package com.zaltatro.framework.service;

/** Told when the queue's play mode changes (see PlayModeManager). */
public interface PlayListener {
    void onPlayModeChanged(int mode);
}
