package com.zaltatro.framework.avatar.entity;

/**
 * One singer (author) of a song: the author's id and name, as the avatar menus list them.
 */
public class AuthorIDName {
    private int authorId;
    private String authorName;

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
}
