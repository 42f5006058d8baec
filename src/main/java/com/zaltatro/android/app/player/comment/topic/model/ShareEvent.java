package com.zaltatro.android.app.player.comment.topic.model;

/** Posted on the EventBus when a topic picker has picked what to share: the request to share. */
public class ShareEvent {
    private TopicRequest request;

    public ShareEvent setRequest(TopicRequest request) {
        this.request = request;
        return this;
    }

    public TopicRequest getRequest() {
        return request;
    }
}
