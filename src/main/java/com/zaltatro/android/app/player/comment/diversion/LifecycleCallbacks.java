package com.zaltatro.android.app.player.comment.diversion;

/** The steps of its page's life that a comment page part follows (the page hands them on). */
public interface LifecycleCallbacks {

    void onResume();

    void onPause();

    void onDetach();
}
