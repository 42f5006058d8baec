package com.zaltatro.android.app.common.comment.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;

import java.util.Iterator;
import java.util.List;

/**
 * Binds a comment's author to a list row (avatar, name, the row's spoken description) and keeps the
 * comment lists of an adapter (its groups: hot, pinned, normal ...) in step when one comment comes
 * or goes. The adapters call the same steps under several names; each name hands on to one.
 */
public class CommentAvatarLoader {

    /** The author's avatar from its address; no address clears the view. */
    /**
     * Opens the user centre of a comment's writer, who shows with the name and picture of the comment
     * until the page has loaded.
     */
    public static void openUserCenter(com.zaltatro.android.common.delegate.DelegateFragment fragment, long userId,
                                      String userName, String userPic, int vipType, int musicPackageType,
                                      CommentEntity entity) {
        if (userId <= 0) {
            return;
        }
        com.zaltatro.android.musiccircle.MusicZoneUtils.openProfile(fragment, userId, userName, userPic);
    }

    /** The same from a moment's comment, whose author's badge and source the profile page doesn't show. */
    public static void startUserCenter(com.zaltatro.android.common.delegate.DelegateFragment fragment, long userId,
                                       String userName, String userPic, int vipType, String authInfo,
                                       CommentEntity entity, int sourceType) {
        openUserCenter(fragment, userId, userName, userPic, vipType, 0, entity);
    }

    /**
     * The fan badge that a comment's author wears for a singer (R.id.comment_fan_badge):
     * its picture when the author has one, else nothing. The singer, the page and the author are
     * kept on the view for the badge's tap and its reports.
     */
    public static void loadFanBadge(Context context, View itemView, String badgeUrl, long singerId,
                                    String pageName, String extra, String userId) {
        ImageView badge = itemView == null ? null
                : (ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.comment_fan_badge);
        if (badge == null) {
            return;
        }
        if (context == null || TextUtils.isEmpty(badgeUrl) || singerId <= 0) {
            badge.setImageDrawable(null);
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setVisibility(View.VISIBLE);
        badge.setContentDescription(pageName);
        badge.setTag(new String[]{String.valueOf(singerId), pageName, extra, userId});
        Glide.with(context).load(badgeUrl).dontAnimate().into(badge);
    }

    /** Empties every group of a comment list (pinned, hot, the others), so that it loads anew. */
    public static void refreshGroups(List<? extends List<CommentEntity>> groups) {
        if (groups == null) {
            return;
        }
        for (List<CommentEntity> group : groups) {
            if (group != null) {
                group.clear();
            }
        }
    }

    public static void loadAvatar(Context context, String userId, String avatarUrl, ImageView view) {
        if (view == null) {
            return;
        }
        if (context == null || TextUtils.isEmpty(avatarUrl)) {
            view.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(avatarUrl).dontAnimate().into(view);
    }

    /** The author's name; a comment without one shows the author's id. */
    public static void bindUserName(String userId, String userName, TextView view) {
        if (view != null) {
            view.setText(TextUtils.isEmpty(userName) ? userId : userName);
        }
    }

    public static void setUserName(String userId, String userName, TextView view) {
        bindUserName(userId, userName, view);
    }

    public static void loadUsername(String userId, String userName, TextView view) {
        bindUserName(userId, userName, view);
    }

    /**
     * The line under the writer's name (time, or the writer's marks): the text the row put in the
     * view, else fallback; the view hides when both are empty. source names the page showing it.
     */
    public static void bindTime(CommentEntity entity, TextView view, String text, String fallback, String source) {
        if (view == null) {
            return;
        }
        String line = !TextUtils.isEmpty(text) ? text : fallback;
        view.setText(line == null ? "" : line);
        view.setVisibility(TextUtils.isEmpty(line) ? View.GONE : View.VISIBLE);
    }

    public static void bindSubtitle(CommentEntity entity, TextView view, String text, String fallback, String source) {
        bindTime(entity, view, text, fallback, source);
    }

    /** The writer's line of a row: desc, hidden when empty; activated (the vip style) for a vip writer (vipType above 0). */
    public static void bindVipDesc(CommentEntity entity, TextView view, String desc, int vipType, String source) {
        if (view == null) {
            return;
        }
        view.setText(desc == null ? "" : desc);
        view.setActivated(vipType > 0);
        view.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
    }

    /** What a screen reader says for the row. */
    public static void setItemDescription(View view, String description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    public static void setAccessibilityLabel(View view, String description) {
        setItemDescription(view, description);
    }

    public static void setAccessibilityText(View view, String description) {
        setItemDescription(view, description);
    }

    public static void setContentDescription(View view, String description) {
        setItemDescription(view, description);
    }

    public static void bindItemDescription(View view, String description) {
        setItemDescription(view, description);
    }

    /** Two entries are the same comment when they are one object or share a non-empty id. */
    private static boolean sameComment(CommentEntity a, CommentEntity b) {
        return a == b || (a != null && b != null && !TextUtils.isEmpty(a.id) && a.id.equals(b.id));
    }

    /** Whether any group holds the comment. */
    public static boolean containsEntity(CommentEntity entity, List<? extends List<CommentEntity>> groups) {
        if (entity == null || groups == null) {
            return false;
        }
        for (List<CommentEntity> group : groups) {
            if (group == null) {
                continue;
            }
            for (CommentEntity e : group) {
                if (sameComment(e, entity)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInGroups(CommentEntity entity, List<? extends List<CommentEntity>> groups) {
        return containsEntity(entity, groups);
    }

    public static boolean addToGroups(CommentEntity entity, List<? extends List<CommentEntity>> groups) {
        return containsEntity(entity, groups);
    }

    /** Takes the comment out of every group. */
    public static void removeEntity(CommentEntity entity, List<? extends List<CommentEntity>> groups) {
        if (entity == null || groups == null) {
            return;
        }
        for (List<CommentEntity> group : groups) {
            if (group == null) {
                continue;
            }
            for (Iterator<CommentEntity> it = group.iterator(); it.hasNext(); ) {
                if (sameComment(it.next(), entity)) {
                    it.remove();
                }
            }
        }
    }

    public static void removeFromGroups(CommentEntity entity, List<? extends List<CommentEntity>> groups) {
        removeEntity(entity, groups);
    }

    public static void clearFromGroups(CommentEntity entity, List<? extends List<CommentEntity>> groups) {
        removeEntity(entity, groups);
    }

    /**
     * Puts the comment at position of the groups read one after another (position 0 is the head
     * of the first group); a position past the end appends to the last group.
     */
    public static void insertEntity(CommentEntity entity, int position, List<? extends List<CommentEntity>> groups) {
        if (entity == null || groups == null || groups.isEmpty()) {
            return;
        }
        int pos = Math.max(0, position);
        List<CommentEntity> last = null;
        for (List<CommentEntity> group : groups) {
            if (group == null) {
                continue;
            }
            if (pos <= group.size()) {
                group.add(pos, entity);
                return;
            }
            pos -= group.size();
            last = group;
        }
        if (last != null) {
            last.add(entity);
        }
    }

    public static void insertIntoGroups(CommentEntity entity, int position, List<? extends List<CommentEntity>> groups) {
        insertEntity(entity, position, groups);
    }

    /** Puts a local comment with the text at position of the list (kept within the list). */
    public static void insertByText(String text, int position, List<CommentEntity> list) {
        if (list == null || TextUtils.isEmpty(text)) {
            return;
        }
        CommentEntity entity = new CommentEntity();
        entity.setContentStr(text);
        entity.isLocal = true;
        list.add(Math.max(0, Math.min(position, list.size())), entity);
    }

    /** Whether the dynamic was posted in the name of a singer (its author info names one). */
    public static boolean isSpecialAuthor(com.zaltatro.android.musiccircle.bean.DynamicEntity entity) {
        return entity != null && entity.authorInfo != null && entity.authorInfo.getId() > 0
                && !android.text.TextUtils.isEmpty(entity.authorInfo.getName());
    }

    /** openUserCenter from a page that also names where the tap came from (sourceType, which the profile page doesn't show). */
    public static void openUserPage(com.zaltatro.android.common.delegate.DelegateFragment fragment, long userId,
                                    String userName, String userPic, int vipType, int musicPackageType,
                                    CommentEntity entity, int sourceType) {
        openUserCenter(fragment, userId, userName, userPic, vipType, musicPackageType, entity);
    }
}
