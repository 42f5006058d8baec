package com.zaltatro.android.useraccount.model;

/** The state of a face check that a page asked for (type: what it was for, e.g. 5), posted when it changes. */
public class FaceAuthStatusEvent {
    private final int type;
    private int status;

    public FaceAuthStatusEvent(int type) {
        this.type = type;
    }

    public FaceAuthStatusEvent setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
