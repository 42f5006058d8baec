/*
 * Turns comment-ad data into CommentEntity rows so ads can sit inside a comment list.
 * toCommentEntity builds a row from a CommentAdBean and picks the media URLs by material type.
 * fromNativeAd builds a row from a NativeUnifiedADData object, taking only the rank from the
 * CommentGdtBean. Both set commentType to 15 and use classify type 1 or 2 to tell the two sources
 * apart, and isVideoAd reads the stored ad type back.
 */
package com.zaltatro.android.app.common.comment.helper;

import com.zaltatro.android.ads.api.comment.CommentAdList.CommentAdBean;
import com.zaltatro.android.ads.api.comment.CommentAdList.CommentGdtBean;
import com.zaltatro.android.app.common.comment.entity.CommentAdEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.qq.e.tg.nativ.NativeUnifiedADData;

/**
 * 聚合评论广告转换工具
 *
 */
public class CommentAdConverter {
    public static CommentEntity toCommentEntity(CommentAdBean commentAdBean) {
        CommentEntity commentEntity = new CommentEntity();
        commentEntity.userPic = commentAdBean.getAdvertiserAvatar();
        // String concatenation turns the publisher value into the string user id, so a publisher
        // value of 12345 becomes "12345".
        commentEntity.userId = "" + commentAdBean.getAdvertiserPublisher();
        commentEntity.userName = commentAdBean.getAdvertiserNickname();
        CommentAdEntity commentAdEntity = new CommentAdEntity();
        // Only the image-text and video material types fill in media URLs, and any other type
        // leaves imageUrl and videoUrl unset. For video, the cover becomes the image and the
        // material becomes the video URL.
        if (commentAdBean.getSourceMaterialType() == CommentAdEntity.AD_TYPE_IMG_TEXT) {
            commentAdEntity.imageUrl = commentAdBean.getSourceMaterial();
        }  else if (commentAdBean.getSourceMaterialType() == CommentAdEntity.AD_TYPE_VIDEO) {
            commentAdEntity.imageUrl = commentAdBean.getSourceCover();
            commentAdEntity.videoUrl = commentAdBean.getSourceMaterial();
        }

        commentAdEntity.position = commentAdBean.getRank();
        commentAdEntity.content = commentAdBean.getContent();
        commentAdEntity.setAd_type(commentAdBean.getSourceMaterialType());
        // Classify type 1 marks rows built from CommentAdBean and type 2 marks rows built by
        // fromNativeAd, while commentType 15 is the same for both.
        commentAdEntity.setAdClassifyType(1);
        commentAdEntity.commentType = 15L;
        commentEntity.setCommentAd(commentAdEntity);
        return commentEntity;
    }

    public static CommentEntity fromNativeAd(CommentGdtBean commentGdtBean, NativeUnifiedADData nativeUnifiedADData) {
        CommentEntity commentEntity = new CommentEntity();
        commentEntity.userPic = nativeUnifiedADData.getIconUrl();
        // Neither input gives a user id here, so a fixed "-1" fills the field.
        commentEntity.userId = "-1";
        commentEntity.userName = nativeUnifiedADData.getTitle();
        CommentAdEntity commentAdEntity = new CommentAdEntity();

        commentAdEntity.imageUrl = nativeUnifiedADData.getImgUrl();

        commentAdEntity.position = commentGdtBean.getRank();
        commentAdEntity.content = nativeUnifiedADData.getDesc();
        // The ad type is always 0 for native rows. The native ad object is stored on the row so
        // later code can reach it.
        commentAdEntity.setAd_type(0);
        commentAdEntity.setAdClassifyType(2);
        commentAdEntity.setNativeUnifiedADData(nativeUnifiedADData);
        commentAdEntity.commentType = 15L;
        commentEntity.setCommentAd(commentAdEntity);
        return commentEntity;
    }

    public static boolean isVideoAd(CommentEntity entity) {
        // Returns false for a null entity or a missing ad instead of throwing.
        return entity != null && entity.getCommentAd() != null && entity.getCommentAd().getAd_type() == CommentAdEntity.AD_TYPE_VIDEO;
    }
}
