package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import com.zaltatro.android.common.entity.KGMusic;

/** A comment posted on a song, shown in a feed with the song. */
public class CommentBean extends BaseFlowBean {

    public String commentId;
    public String commentHash;
    public String commentInfo;
    public KGMusic music;
}
