package com.zaltatro.android.app.common.comment.entity;

import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;

/**
 * A user shown beside a comment, e.g. one who liked it: id, name, avatar, the list they were
 * loaded from (sourceTag), their vip types and their marks.
 */
public class CommentUser {
    public String userId;
    public String userName;
    public String userPic;
    public String sourceTag;
    private int vipType;
    private int musicVipType;
    private CommentUserSpecialInfoEntity specialInfoEntity;

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getMusicVipType() {
        return musicVipType;
    }

    public void setMusicVipType(int musicVipType) {
        this.musicVipType = musicVipType;
    }

    public CommentUserSpecialInfoEntity getSpecialInfoEntity() {
        return specialInfoEntity;
    }

    public void setSpecialInfoEntity(CommentUserSpecialInfoEntity specialInfoEntity) {
        this.specialInfoEntity = specialInfoEntity;
    }
}
