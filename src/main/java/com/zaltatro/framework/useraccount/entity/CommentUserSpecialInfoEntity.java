package com.zaltatro.framework.useraccount.entity;

/**
 * A comment writer's special marks as the comment lists show them: a badge picture beside the
 * name, a tag after the nickname, a picture for shared comment cards and a line of description.
 */
public class CommentUserSpecialInfoEntity {
    private String badgeUrl;
    private String pictureUrl;
    private String nickNameTag;
    private String desc;

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getNickNameTag() {
        return nickNameTag;
    }

    public void setNickNameTag(String nickNameTag) {
        this.nickNameTag = nickNameTag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
