package com.zaltatro.android.app.common.comment.helper;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;

import java.util.List;

/** Whether a page of comments or feeds shows the karaoke mini bar: it does while an item of it holds a karaoke opus. */
public class KtvMiniBarChecker {

    public static boolean isShowing(DelegateFragment fragment, List<? extends CommentEntity> entities) {
        if (fragment == null || entities == null) {
            return false;
        }
        for (CommentEntity entity : entities) {
            if (entity != null && entity.getCmtKtvOpusEntity() != null) {
                return true;
            }
        }
        return false;
    }
}
