package com.zaltatro.android.app.common.comment.helper;

import com.zaltatro.android.app.common.comment.entity.CommentPopupMessageItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.MsgCenterManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The entries of the comment page's message menu and their badges: the comments and replies to
 * me (message tags "comments" and "tome") and the likes (tag "star"). The badges follow the
 * message centre's unread counts.
 */
public class CommentManager {
    private static volatile CommentManager instance;

    private final CommentPopupMessageItem commentMessageItem;
    private final CommentPopupMessageItem starMessageItem;
    private final CommentPopupMessageItem myCommentItem;
    private final CommentPopupMessageItem likedItem;
    private final CommentPopupMessageItem followedItem;
    private final CommentPopupMessageItem musicZoneItem;
    /** The song's own comment page on the web; its address comes with the server's menu config. */
    private final CommentPopupMessageItem songCommentItem;

    private CommentManager() {
        commentMessageItem = new CommentPopupMessageItem(
                KGCommonApplication.getContext().getString(R.string.comment_menu_comments), 0, null);
        starMessageItem = new CommentPopupMessageItem(
                KGCommonApplication.getContext().getString(R.string.comment_menu_star), 0, null);
        myCommentItem = new CommentPopupMessageItem(
                KGCommonApplication.getContext().getString(R.string.comment_menu_mine), 0, null);
        likedItem = new CommentPopupMessageItem(
                KGCommonApplication.getContext().getString(R.string.comment_menu_liked), 0, null);
        followedItem = new CommentPopupMessageItem(
                KGCommonApplication.getContext().getString(R.string.comment_menu_followed), 0, null);
        musicZoneItem = new CommentPopupMessageItem(
                KGCommonApplication.getContext().getString(R.string.comment_menu_music_zone), 0, null);
        songCommentItem = new CommentPopupMessageItem(
                KGCommonApplication.getContext().getString(R.string.comment_menu_song), 0, null);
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

    public CommentPopupMessageItem getMyCommentItem() {
        return myCommentItem;
    }

    public CommentPopupMessageItem getLikedItem() {
        return likedItem;
    }

    public CommentPopupMessageItem getFollowedItem() {
        return followedItem;
    }

    public CommentPopupMessageItem getMusicZoneItem() {
        return musicZoneItem;
    }

    public CommentPopupMessageItem getSongCommentItem() {
        return songCommentItem;
    }

    /** The first entry of the menu with something new, or null: the menu button then shows its dot. */
    public CommentPopupMessageItem getUpdateItem() {
        for (CommentPopupMessageItem item : getMenuConfig()) {
            if (item.isNew()) {
                return item;
            }
        }
        return null;
    }

    /** The entries of the menu, in the order it shows them. */
    public ArrayList<CommentPopupMessageItem> getMenuConfig() {
        return new ArrayList<>(Arrays.asList(commentMessageItem, starMessageItem, myCommentItem, likedItem,
                followedItem, musicZoneItem, songCommentItem));
    }

    /** The menu was opened: the dots of its entries have been seen (their counts stay until each is opened). */
    public void onMenuShown() {
        for (CommentPopupMessageItem item : getMenuConfig()) {
            item.setBadgePointShowed(false);
        }
    }

    /** The menu was put on a page: its badges take the present unread counts. */
    public void startPolling() {
        refreshUnread();
    }
}
