package com.zaltatro.android.app.player.entity;

/**
 * An author of the playing song as the player page's follow button shows it: who the author is
 * (authorId, also id; the singer's singerId), the names and avatar, whether the user follows
 * them, userId, the author's account, and count, how many follow the author.
 */
public class AuthorFollowEntity {
    public int authorId;
    public int id;
    public int singerId;
    public long userId;
    public boolean followed;
    /** How many users follow the author; the player page fills it in after the page shows. */
    public long count;
    /** The user's follow relation to the author as the follow service reports it (0 none). */
    public int followStatus;
    public String name;
    public String authorName;
    public String singerName;
    public String avatarUrl;
    /** 0, 1 and 4: a singer; 2 and 3: other kinds of author. */
    public int authorType;
    /** The author account's star, TME star and actor badges (StarVipApi.StarRecord), 0 until looked up. */
    public int starStatus;
    public int tmeStarStatus;
    public int actorStatus;

    public int getAuthorType() {
        return authorType;
    }
}
