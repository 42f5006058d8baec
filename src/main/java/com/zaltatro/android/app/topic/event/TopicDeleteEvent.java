package com.zaltatro.android.app.topic.event;

/** A web page deleted a topic (command 862); posted as read from the page's JSON. */
public class TopicDeleteEvent {
}
