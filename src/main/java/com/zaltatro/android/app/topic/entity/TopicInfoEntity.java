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

    /** The comments a page holds, as TopicCommentsProtocol asks for them. */
    private static final int PAGE_SIZE = 20;

    /** More pages follow while this page had comments and the pages so far hold fewer than count. */
    public boolean hasMore() {
        return list != null && !list.isEmpty() && current_page * PAGE_SIZE < count;
    }
}
