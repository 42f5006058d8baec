package com.zaltatro.android.app.common.comment.entity;

/**
 * Stand-in for the ad that a comment page's first page may carry above the comments (CommentResult.topad,
 * CommentEntity.getTopAd()). Ad services are not rebuilt: this type holds no ad, so nothing is shown.
 */
public class CommentTopAd {
}
