package com.zaltatro.android.app.player.domain.queue;

/** The values that the play queue's pages pass along. */
public class QueueConstants {
    /** A favourite changed from the play queue (the "fav_raise" extra); the queue refreshes itself. */
    public static final String FAV_FROM_QUEUE = "fav_from_queue";
}
