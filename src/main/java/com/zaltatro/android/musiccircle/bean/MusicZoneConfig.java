package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.android.app.topic.entity.TopicTag;

/** What the music zone keeps of its last feed (stored as JSON): its description, page, topic tag and posting config. */
public class MusicZoneConfig {

    private String desc;
    private String descUrl;
    private TopicTag topicTag;
    private DynamicConfigInfo dynamicConfigInfo;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    public void setTopicTag(TopicTag topicTag) {
        this.topicTag = topicTag;
    }

    public void setDynamicConfigInfo(DynamicConfigInfo dynamicConfigInfo) {
        this.dynamicConfigInfo = dynamicConfigInfo;
    }
}
