/*
 * Reuses the comment list loader but replaces its like and click tracing with statistics reports
 * carrying fixed page labels. Like events report one dislike-click event. Main-body clicks send a
 * page-level operate event and a global operate event. Other clicks send a cancel event. Whether
 * the comment id is attached depends on whether commentId is null.
 */
package com.zaltatro.android.app.common.comment;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.AllCommentsListLoader;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class CommentTraceReporter extends AllCommentsListLoader {
    public CommentTraceReporter(CommentsFragment fragment, String userTag, String appendType,
            String diffType, String topicTagId) {
        super(fragment, userTag, appendType, diffType, topicTagId);
    }


    @Override
    protected void traceCommentLike(boolean isLiked, CommentEntity entity, String pageName) {
        // The pageName argument is not used; the page label is fixed.
        EasyTraceTask task = EasyTraceTask.create(KGApplication.getContext(),
                EasyTraceKeys.COMMENT_DISLIKE_CLICK, "新歌评论运营页");
        // isLiked picks which of the two labels is sent.
        task.setSvar2(isLiked ? "点踩" : "取消点踩");
        // An empty or null commentId becomes "0". For example, commentId "", userId 5, typeId 3
        // and statId "s" give "0,5,3,s".
        task.setAbsSvar3(((TextUtils.isEmpty(entity.commentId) ? "0" : entity.commentId)) + "," + (entity.userId) + ","
                + entity.typeId + "," + entity.statId);
        task.setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode));
        task.setIvarr2(entity.statId);
        StatisticsReporter.report(task);
    }

    @Override
    protected void traceCommentClick(boolean isMainBody, CommentEntity entity, String pageName) {
        // Main-body clicks produce two records, one reported and one submitted globally.
        if (isMainBody) {
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_OPERATE)
                    .setSpt(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                    .setSvar1("新歌评论运营页")
                    .setIvarr2(entity.statId)
                    .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                    .setSvar2(entity.getTypeStr()));
            if (entity.commentId != null) {
                // "cs" carries statId only when moduleCode equals this fixed code, otherwise an
                // empty string. The comment id is attached when present.
                StatisticsReporter.submit(EasyTraceTask.createWithId(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_OPERATE_GLOBAL, "全网", entity.commentId)
                        .setCustom("cs", "fc4be23b4e972707f36b8a828a93ba8a".equals(moduleCode) ? entity.statId : "")
                        .setAbsSvar6(entity.mixid)
                        .setIvarr2(entity.statId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            } else {
                StatisticsReporter.submit(EasyTraceTask.create(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_OPERATE_GLOBAL, "全网")
                        .setCustom("cs", "fc4be23b4e972707f36b8a828a93ba8a".equals(moduleCode) ? entity.statId : "")
                        .setAbsSvar6(entity.mixid)
                        .setIvarr2(entity.statId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            }

        } else {
            // With a comment id the cancel event is submitted through createById; without one it
            // is traced through the background service instead.
            if (entity.commentId != null) {
                StatisticsReporter.submit(EasyTraceTask.createById(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_OPERATE_CANCEL, entity.commentId)
                        .setIvarr2(entity.statId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                        EasyTraceEvent.COMMENT_OPERATE_CANCEL)
                        .setIvarr2(entity.statId)
                        .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode)));
            }
        }
    }
}
