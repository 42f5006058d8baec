package com.zaltatro.android.app.player.comment.diversion;

import android.view.ViewGroup;

import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/** The input of a comment page opened on its own (not as a tab): it makes the page's keyboard delegate. */
public class CommentDiversionPresenter extends CommentDiversionHelper {

    /** Hears a comment to send: parent is the comment replied to, or null for a new comment. */
    public interface OnSubmitListener {
        boolean onSubmit(CommentEntity parent, CommentContentEntity content, int contentType);
    }

    public CommentDiversionPresenter(CommentsFragment fragment, boolean inTabPage) {
        super(fragment, inTabPage);
    }

    @Override
    public CommentKeyboardDelegate createKeyboardDelegate(ViewGroup root) {
        CommentKeyboardDelegate delegate = new CommentKeyboardDelegate(fragment.getActivity(), root, fragment);
        bindInputView(delegate);
        return delegate;
    }
}
