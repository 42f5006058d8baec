package com.zaltatro.android.app.topic.event;

/** A web page applied to host a topic (command 864); posted as read from the page's JSON. */
public class TopicHostApplyEvent {
}
