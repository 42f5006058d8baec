/*
 * Formats each exposed comment as one comma-separated record and reports the accumulated exposure
 * text as a single COMMENT_EXPOSE statistics event. buildExposeData ends every record except the
 * last with ';', so records joined in order form a semicolon-separated list. reportExposure sends
 * whatever the inherited exposeBuffer holds.
 */
package com.zaltatro.android.app.player.comment;

import android.text.TextUtils;

import com.badlogic.gdx.utils.StringBuilder;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class CommentRecommendTracker extends CommentExposureTracker {
    /**
     * Only affects comments flagged isDetailRecCmt: true labels them as recommended comments,
     * false as main comments.
     */
    protected boolean recommend;

    public CommentRecommendTracker(String style, boolean recommend, String ugcId, String storyId) {
        super(style, "", ugcId, storyId);
        this.recommend = recommend;
    }

    @Override
    protected void reportExposure() {
        // An empty buffer sends nothing; a missing style is reported as the fallback label "其他".
        if (!TextUtils.isEmpty(exposeBuffer)) {
            StatisticsReporter.report(
                    new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.COMMENT_EXPOSE).setSvar2(exposeBuffer.toString())
                            .setSty(TextUtils.isEmpty(style) ? "其他" : style));
        }
    }

    @Override
    public String buildExposeData(CommentEntity comment, boolean islast, int position) {
        StringBuilder builder = new StringBuilder();
        builder.append(comment.objectId)
                .append(",")
                .append(comment.content)
                .append(",").append(comment.contentType)
                .append(",").append(comment.userId);
        // Take objectId 12, content "hi", contentType 1, userId 7, no detail flag, tid "5", bizTag
        // "x", position 3, not last. The record is "12,hi,1,7,回复,5,x,3;". With an empty tid it
        // would contain "主评论,0" instead.
        if (comment.isDetailRecCmt) {
            builder.append(recommend ? ",推荐评论,0" : ",主评论,0");
        } else {
            if (TextUtils.isEmpty(comment.tid)) {
                builder.append(",主评论,0");
            } else {
                builder.append(",回复,").append(comment.tid);
            }
        }
        builder.append(",").append(comment.bizTag);
        builder.append(",").append(position);
        if (!islast) {
            builder.append(";");
        }
        return builder.toString();
    }
}
