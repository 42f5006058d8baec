package com.zaltatro.fanxing.livehall.bean;

import java.io.Serializable;

/**
 * A room's linked-mic state: status 1 while two anchors are on the mic together, and the topic
 * they talk about.
 */
public class MicTopicEntity implements Serializable {
    private int status;
    private String topic;

    public int getStatus() {
        return status;
    }

    public String getTopic() {
        return topic;
    }
}
