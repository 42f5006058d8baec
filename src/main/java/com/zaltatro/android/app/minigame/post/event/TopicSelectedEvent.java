package com.zaltatro.android.app.minigame.post.event;

/**
 * Posted by the topic picker with the chosen topic, already written as "#topic#"; the post
 * editor receives it as a TextInsertEvent and inserts it at the cursor.
 */
public class TopicSelectedEvent extends TextInsertEvent {

    public final String topic;

    public TopicSelectedEvent(String topic) {
        super(topic);
        this.topic = topic;
    }
}
