package com.zaltatro.android.app.common.comment.helper;

import com.zaltatro.android.app.common.comment.entity.CommentPopupMessageItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.MsgCenterManager;

/**
 * The entries of the comment page's message menu and their badges: the comments and replies to
 * me (message tags "comments" and "tome") and the likes (tag "star"). The badges follow the
 * message centre's unread counts.
 */
public class CommentManager {
    private static volatile CommentManager instance;

    private final CommentPopupMessageItem commentMessageItem;
    private final CommentPopupMessageItem starMessageItem;

    private CommentManager() {
        commentMessageItem = new CommentPopupMessageItem(
                KGCommonApplication.getContext().getString(R.string.h13_comment_menu_comments), 0, null);
        starMessageItem = new CommentPopupMessageItem(
                KGCommonApplication.getContext().getString(R.string.h13_comment_menu_star), 0, null);
    }

    public static CommentManager getInstance() {
        if (instance == null) {
            synchronized (CommentManager.class) {
                if (instance == null) {
                    instance = new CommentManager();
                }
            }
        }
        return instance;
    }

    public CommentPopupMessageItem getCommentMessageItem() {
        return commentMessageItem;
    }

    public CommentPopupMessageItem getStarMessageItem() {
        return starMessageItem;
    }

    /** New comment messages came in: the badges take the unread counts. */
    public void refreshUnread() {
        int comments = MsgCenterManager.getUnreadCount("comments") + MsgCenterManager.getUnreadCount("tome");
        int stars = MsgCenterManager.getUnreadCount("star");
        commentMessageItem.setBadgeCount(comments);
        starMessageItem.setBadgeCount(stars);
    }
}
