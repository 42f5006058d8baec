package com.zaltatro.android.app.topic.event;

/** A comment input (known by its id) started or ended typing a topic. */
public class TopicInputEvent {
    public final int inputId;

    public TopicInputEvent(int inputId) {
        this.inputId = inputId;
    }
}
