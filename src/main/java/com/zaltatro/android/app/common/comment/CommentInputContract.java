package com.zaltatro.android.app.common.comment;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/** The state of the comment input behind its keyboard delegate. */
public interface CommentInputContract {

    interface Presenter {
        void init();

        /** The kind of comment written (4: a reply with a fixed prefix). */
        int getCommentType();

        void setCommentType(int commentType);

        /** The comment the input answers, null for a comment of its own. */
        CommentEntity getReplyTarget();

        void setReplyEntity(CommentEntity entity);

        /** The comment the input was opened on. */
        CommentEntity getCurrentEntity();

        void setCommentEntity(CommentEntity entity);

        boolean isTopicEnabled();

        void setTopicEnabled(boolean enabled);

        /** Whether emoji and topics may be written. */
        boolean isSendEnabled();

        boolean isPlaylistAllowed();

        boolean isInputAvailable();

        void setAtEnabled(boolean enabled);

        void setMentionEnabled(boolean enabled);

        void setShareMode(boolean enabled);

        void setSyncTipEnabled(boolean enabled);

        boolean isSyncTipEnabled();

        void setFromPaste(boolean fromPaste);

        boolean hasSubjectHash();

        /** The topics (subject hashes) the input carries; empty for none. */
        java.util.List<String> getTags();

        boolean hasImageAttachment();

        boolean hasExtraContent();

        /** Whether the hint follows the reply target. */
        boolean shouldUpdateHint();

        void setSubmitListener(CommentKeyboardDelegate.OnCommentSubmitListener listener);

        /** Sends the content, as an answer to the reply target when there is one. */
        void submit(CommentContentEntity content, int syncType);

        void clear();
    }
}
