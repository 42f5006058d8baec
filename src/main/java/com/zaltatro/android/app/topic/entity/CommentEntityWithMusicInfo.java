package com.zaltatro.android.app.topic.entity;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.utils.StringUtils;

/**
 * A comment that carries the song (and the video) it is about, as topic posts and song comment
 * lists show them. A comment that the user has just sent is built from their own profile.
 */
public class CommentEntityWithMusicInfo extends CommentEntity {

    /** The song the comment is about; built from the comment's hash and mixid when it came without one. */
    public KGMusic music;
    /** The video attached to the comment. */
    public VideoBean cmtMVInfo;
    /** Set on a comment built locally from what the user sent. */
    public boolean isSentByMe;
    public boolean published;
    public String timeStamp;
    private int storedFlag;

    public CommentEntityWithMusicInfo() {
    }

    /** A comment of this user: its id, the user's id, name and avatar. */
    public CommentEntityWithMusicInfo(String commentId, String userId, String userName, String userPic) {
        this.id = commentId;
        this.commentId = commentId;
        this.userId = userId;
        this.userName = userName;
        this.userPic = userPic;
    }

    public void setStoredFlag(int storedFlag) {
        this.storedFlag = storedFlag;
    }

    public int getStoredFlag() {
        return storedFlag;
    }

    /** The number of replies as the lists print counts. */
    public String getCommentsNumFormatted() {
        return StringUtils.formatCount(getReplyCount());
    }
}
