package com.zaltatro.android.soclip;

import android.view.View;

/** What the dynamic-cover plug-in tells the player page while it builds and draws a project. */
public interface ISoclip {
    void onPlayerViewCreated(View playerView);

    void onRenderStart();

    void onUpdateFail();

    /** errorCode -1: no picture to animate; -2: no effect data for the song. */
    void onMakeProjectFail(int errorCode);
}
