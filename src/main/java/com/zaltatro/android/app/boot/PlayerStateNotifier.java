package com.zaltatro.android.app.boot;

/** Hears the playback service's queue being reloaded (after a start or a scan). */
public interface PlayerStateNotifier {

    void onQueueReloaded();
}
