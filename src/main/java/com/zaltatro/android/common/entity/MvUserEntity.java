package com.zaltatro.android.common.entity;

/** A user or singer shown with an MV: the author, a tagged singer or a follower. */
public class MvUserEntity {


    long id;
    String name;
    String singerName;
    String avatar;
    int authorId;
    long singerId;
    boolean flag;
    String authorName;
    long userId;
    boolean selected;
    boolean publish;
    boolean isAuthor;
    boolean checked;
    boolean author;
    boolean followed;
    boolean link;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public long getSingerId() {
        return singerId;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public long getUserId() {
        return userId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public void setIsAuthor(boolean isAuthor) {
        this.isAuthor = isAuthor;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setAuthor(boolean author) {
        this.author = author;
    }

    public boolean isFollowed() {
        return followed;
    }

    public boolean hasLink() {
        return link;
    }
}
