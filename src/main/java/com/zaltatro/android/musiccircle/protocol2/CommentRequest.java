package com.zaltatro.android.musiccircle.protocol2;

import com.zaltatro.android.app.common.comment.entity.CommentResponse;
import com.zaltatro.android.app.player.comment.request.PlayerCommentRequest;

/**
 * The music circle's page of who liked a comment or a dynamic, as the reply page's loader asks for
 * it: the module code, where the page was opened from, the song of the reply, and the page (20 a
 * page) of the children id's comment. The request itself is {@link PlayerCommentRequest}'s.
 * Synchronous: call it off the main thread.
 */
public class CommentRequest extends PlayerCommentRequest {
    /** The kind of page the list shows on ("subject" for a topic); kept with the request. */
    private String pageSource;

    public CommentRequest(String code) {
        super(code);
    }

    /** Where the list is opened from, sent as "source". */
    public void setTitle(String title) {
        setSource(title);
    }

    public void setSubtitle(String subtitle) {
        this.pageSource = subtitle;
    }

    public String getSubtitle() {
        return pageSource;
    }

    /** The album audio id of the reply's song. */
    public void setReplyId(String replyId) {
        setMixSongId(replyId);
    }

    /** One page (from 1) of the users who liked commentId under childrenId; null when no answer came. */
    public CommentResponse request(String childrenId, String commentId, int page, int pageSize) {
        return requestLikes(childrenId, commentId, page, pageSize);
    }
}
