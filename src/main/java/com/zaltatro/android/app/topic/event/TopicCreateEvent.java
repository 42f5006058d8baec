package com.zaltatro.android.app.topic.event;

/**
 * A web page created, changed or removed a topic (command 861), read from the page's JSON:
 * what it did ("add" ...) and the topic's title.
 */
public class TopicCreateEvent {
    private String type;
    private String subjectTit;

    public String getType() {
        return type;
    }

    public String getSubjectTit() {
        return subjectTit;
    }

    @Override
    public String toString() {
        return "TopicCreateEvent{type=" + type + ", subjectTit=" + subjectTit + "}";
    }
}
