package com.zaltatro.android.app.remixflutter.event;

/** Carries an action to run once the page that receives it is ready. */
public class DelayedActionEvent {

    public final Runnable action;

    public DelayedActionEvent(Runnable action) {
        this.action = action;
    }
}
