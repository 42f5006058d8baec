/*
 * Pairs a comment with a page number, a page size, a replacement id and a force-refresh flag, and
 * can copy the comment under that replacement id. The four-argument constructor delegates with
 * forceRefresh false. The entity field starts as a new CommentEntity, but both constructors
 * overwrite it with the argument, even when that argument is null.
 */
package com.zaltatro.android.app.player.comment.event;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

public class CommentWrapper {
    public CommentEntity entity = new CommentEntity();
    public int pageNo;
    public int pageSize;
    /**
     * Private and read only by copyWithNewId.
     */
    private String newId;
    public boolean forceRefresh = false;

    public CommentWrapper(CommentEntity entity, int pageNo, int pageSize,
            String newId) {
        this(entity, pageNo, pageSize, newId, false);
    }

    public CommentWrapper(CommentEntity entity, int pageNo, int pageSize,
            String newId,boolean forceRefresh) {
        this.entity = entity;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.newId = newId;
        this.forceRefresh = forceRefresh;
    }

    /**
     * 使用新的id复制一份评论实体，newId为空或为"0"时返回原实体。
     */
    public CommentEntity copyWithNewId() {
        if (TextUtils.isEmpty(newId) || "0".equals(newId)) {
            return entity;
        }
        // The copy starts from newId plus the user fields and assigns only the fields listed
        // below. Fields not assigned here, such as mixid, cmtdreturnserver and tid, keep whatever
        // the new entity starts with. A field added to CommentEntity must be added here for copies
        // to carry it.
        CommentEntity commentEntity = new CommentEntity(newId, entity.userId, entity.userName, entity.userPic);
        commentEntity.getContent().setAtlist(entity.getContent().getAtlist());
        commentEntity.setContentStr(entity.getContentStr());
        commentEntity.addTime = entity.addTime;
        commentEntity.likeStatus = entity.likeStatus;
        commentEntity.setLikeCount(entity.getLikeCount());
        commentEntity.setReplyCount(entity.getReplyCount());
        commentEntity.vipType = entity.vipType;
        commentEntity.skinType = entity.skinType;
        commentEntity.musicPackType = entity.musicPackType;
        commentEntity.hotStatus = entity.hotStatus;
        commentEntity.replyUserName = entity.replyUserName;
        commentEntity.replyUserID = entity.replyUserID;
        commentEntity.replyUserPic = entity.replyUserPic;
        commentEntity.replyId = entity.replyId;
        commentEntity.replyText = entity.replyText;
        commentEntity.setSpecialInfoEntity(entity.getSpecialInfoEntity());
        commentEntity.moduleCode = entity.moduleCode;
        commentEntity.special_child_name = entity.special_child_name;
        commentEntity.sourceId = entity.sourceId;
        commentEntity.cover = entity.cover;
        // show_oppose is copied only when both entities already have a displayConfig. None is
        // created here.
        if (entity.displayConfig != null && commentEntity.displayConfig != null) {
            commentEntity.displayConfig.show_oppose = entity.displayConfig.show_oppose;
        }
        commentEntity.setpImagesBeans(entity.getpImagesBeans());
        return commentEntity;
    }
}
