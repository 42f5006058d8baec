package com.zaltatro.android.app.topic.entity;

import java.util.ArrayList;

/**
 * One page of a topic's comments: the answer's status (1 with err_code 0 is good), the topic, the
 * pinned (weighted) comments and the rest.
 */
public class TopicInfoEntity {
    public int status;
    public int err_code;
    public String message;
    public int count;
    public int current_page;
    public TopicBaseEntity subject;
    public ArrayList<CommentEntityWithMusicInfo> weightList;
    public ArrayList<CommentEntityWithMusicInfo> list;
}
