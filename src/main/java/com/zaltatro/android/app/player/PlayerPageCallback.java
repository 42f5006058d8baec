package com.zaltatro.android.app.player;

/** Told by the player page when the page resumes. */
public interface PlayerPageCallback {
    void onPageResume();
}
