package com.zaltatro.android.app.remixflutter.view;

/** A change of the play queue that the playing bar is told of; type 1 is a reloaded queue. */
public class QueueChangeInfo {

    public int type;
}
