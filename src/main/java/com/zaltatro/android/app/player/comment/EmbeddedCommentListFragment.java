package com.zaltatro.android.app.player.comment;

import android.os.Bundle;

/**
 * The comment list shown inside another page's tab (an audiobook or AI radio detail page) rather
 * than as a page of its own. Replies open in the detail page, not in the reply panel.
 */
public class EmbeddedCommentListFragment extends CommentsListFragment {

    /**
     * Puts what the list reads to find its comments: the comment code, and the id and name of the
     * item whose comments it shows.
     */
    public static void putCommentArgs(String cmtCode, String childrenId, String childrenName, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putString("cmt_code_generator", cmtCode);
        bundle.putString("request_children_id", childrenId);
        bundle.putString("request_children_name", childrenName);
    }
}
