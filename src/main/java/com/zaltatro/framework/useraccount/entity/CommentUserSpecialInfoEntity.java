package com.zaltatro.framework.useraccount.entity;

import android.text.TextUtils;

import com.zaltatro.common.prefs.PreferenceManager2;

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

    /**
     * The signed-in user's own marks, as kept in the preferences, for comments the user writes
     * here; null when none are kept.
     */
    public static CommentUserSpecialInfoEntity getCurrent() {
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        CommentUserSpecialInfoEntity entity = new CommentUserSpecialInfoEntity();
        entity.badgeUrl = prefs.getString("commentSpecialBadgeUrl", "");
        entity.pictureUrl = prefs.getString("commentSpecialPictureUrl", "");
        entity.nickNameTag = prefs.getString("commentSpecialNickNameTag", "");
        entity.desc = prefs.getString("commentSpecialDesc", "");
        if (TextUtils.isEmpty(entity.badgeUrl) && TextUtils.isEmpty(entity.pictureUrl)
                && TextUtils.isEmpty(entity.nickNameTag) && TextUtils.isEmpty(entity.desc)) {
            return null;
        }
        return entity;
    }
}
