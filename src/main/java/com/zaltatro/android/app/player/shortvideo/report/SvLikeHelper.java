package com.zaltatro.android.app.player.shortvideo.report;

import com.zaltatro.android.app.player.shortvideo.cache.VideoActionCache;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.common.environment.UserPrefs;

/**
 * The like and tread state of a short video, read and written through VideoActionCache so that every
 * bean of one video shows the same counts.
 */
public class SvLikeHelper {

    /** The cache key of a video: its id; null for a null bean. */
    public static String getKey(SvVideoInfoEntity.DataBean bean) {
        return bean != null ? bean.video_id : null;
    }

    public static int getVipType() {
        return UserPrefs.getVipType();
    }

    public static String getLikes(SvVideoInfoEntity.DataBean bean) {
        return VideoActionCache.getInstance().getLikes(bean);
    }

    public static void setLikes(SvVideoInfoEntity.DataBean bean, String likes) {
        VideoActionCache.getInstance().setLikes(bean, likes);
    }

    public static String getTreads(SvVideoInfoEntity.DataBean bean) {
        return VideoActionCache.getInstance().getTreads(bean);
    }

    public static void setTreads(SvVideoInfoEntity.DataBean bean, String treads) {
        VideoActionCache.getInstance().setTreads(bean, treads);
    }

    public static int getIsLike(SvVideoInfoEntity.DataBean bean) {
        return VideoActionCache.getInstance().getIsLikes(bean);
    }

    public static void setIsLike(SvVideoInfoEntity.DataBean bean, int isLike) {
        VideoActionCache.getInstance().setIsLikes(bean, isLike);
    }

    public static int getIsTread(SvVideoInfoEntity.DataBean bean) {
        return VideoActionCache.getInstance().getIsTread(bean);
    }

    public static void setIsTread(SvVideoInfoEntity.DataBean bean, int isTread) {
        VideoActionCache.getInstance().setIsTread(bean, isTread);
    }

    public static String getLikeCount(SvVideoInfoEntity.DataBean bean) {
        return getLikes(bean);
    }

    public static void setLikeCount(SvVideoInfoEntity.DataBean bean, String count) {
        setLikes(bean, count);
    }

    public static int getLikeFlag(SvVideoInfoEntity.DataBean bean) {
        return getIsLike(bean);
    }

    /** 1 liked, 0 not. */
    public static void setLikeState(SvVideoInfoEntity.DataBean bean, int state) {
        setIsLike(bean, state);
    }

    public static boolean isLiked(SvVideoInfoEntity.DataBean bean) {
        return getIsLike(bean) == 1;
    }

    public static boolean hasTread(SvVideoInfoEntity.DataBean bean) {
        return getIsTread(bean) == 1;
    }
}
