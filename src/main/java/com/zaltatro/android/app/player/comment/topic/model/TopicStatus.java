/*
 * Pairs an int state, which starts at 1, with an optional payload; both setters return the same
 * object so they can be chained.
 */
package com.zaltatro.android.app.player.comment.topic.model;

public class TopicStatus {
    private int state = 1;
    private Object payload = null;

    public int getState() {
        return state;
    }

    public TopicStatus setState(int state) {
        this.state = state;
        return this;
    }

    public Object getPayload() {
        return payload;
    }

    public TopicStatus setPayload(Object payload) {
        this.payload = payload;
        return this;
    }
}
