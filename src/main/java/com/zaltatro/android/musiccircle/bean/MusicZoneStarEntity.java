package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/** A star user recommended in the music zone, with why they are recommended. */
public class MusicZoneStarEntity extends CommentEntity {
    public String recommendReason;
}
