/*
 * Keeps the latest history and queue counts in static fields. After either one changes, it posts a
 * sticky TopOffsetEvent carrying the larger of the two, so subscribers that register later still
 * receive the most recent value.
 */
package com.zaltatro.android.app.player;

import de.greenrobot.event.EventBus;

import com.zaltatro.android.app.player.musicpage.event.TopOffsetEvent;

public class PlayerCountBroadcaster {

    private static int historyCount = 0;
    private static int queueCount = 0;

    public static void setHistoryCount(int c) {
        historyCount = c;
        postMaxCountSticky();
    }

    public static void setQueueCount(int c) {
        queueCount = c;
        postMaxCountSticky();
    }

    public static void postMaxCountSticky() {
        int max = Math.max(queueCount, historyCount);
        EventBus.getDefault().postSticky(new TopOffsetEvent(max));
    }

}
