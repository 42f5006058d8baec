package com.zaltatro.android.app.player.entity;

/**
 * An author of the playing song as the player page's follow button shows it: who the author is
 * (authorId, also id; the singer's singerId), the names and avatar, whether the user follows
 * them, and userId, the author's account (or the count that goes with it).
 */
public class AuthorFollowEntity {
    public int authorId;
    public int id;
    public int singerId;
    public long userId;
    public boolean followed;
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
