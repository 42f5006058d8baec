package com.zaltatro.android.msgcenter.fxonlinemsg;

import com.zaltatro.fanxing.ums.stats.PushClickReporter;

/**
 * The "artist is live" pushes of followed artists. The push that was clicked last is kept for the
 * click report while the main screen lives; {@link #release()} drops it when the screen goes.
 */
public class FxArtistOnlineMsgHelper {

    public static void release() {
        PushClickReporter.setArtistMsg(null);
    }
}
