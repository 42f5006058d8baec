package com.zaltatro.android.app.player.comment.topic.model;

/** Posted on the EventBus when the topic pickers are to forget what was picked. */
public class TopicResetEvent {
}
