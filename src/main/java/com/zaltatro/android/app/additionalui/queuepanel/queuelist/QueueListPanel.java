package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zaltatro.android.app.player.domain.queue.PlayQueueDialog;

/**
 * The play queue shown over a page that is not the player (a web page that asks for it): the queue's
 * songs, opened at the one that plays; a tap plays that song.
 */
public class QueueListPanel {

    private final Fragment host;

    public QueueListPanel(Fragment host) {
        this.host = host;
    }

    /** Shows the queue while the page is on screen; nothing when the page has gone. */
    public void show() {
        Activity activity = host == null ? null : host.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PlayQueueDialog dialog = PlayQueueDialog.getInstance(activity);
        dialog.setAutoScroll(true);
        dialog.show();
    }
}
