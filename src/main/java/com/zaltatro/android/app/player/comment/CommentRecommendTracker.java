package com.zaltatro.android.app.player.comment;

import android.text.TextUtils;

import com.badlogic.gdx.utils.t;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * Exposure tracker that labels each comment as recommended, main comment or reply in its exposure
 * record.
 */
public class CommentRecommendTracker extends CommentExposureTracker {
    protected boolean recommend;

    public CommentRecommendTracker(String style, boolean recommend, String ugcId, String storyId) {
        super(style, "", ugcId, storyId);
        this.recommend = recommend;
    }

    @Override
    protected void reportExposure() {
        // Nothing is reported for an empty buffer, and an empty style is sent as a default label.
        if (!TextUtils.isEmpty(exposeBuffer)) {
            StatisticsReporter.report(
                    new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.COMMENT_EXPOSE).setSvar2(exposeBuffer.toString())
                            .setSty(TextUtils.isEmpty(style) ? "其他" : style));
        }
    }

    @Override
    public String buildExposeData(CommentEntity comment, boolean islast, int position) {
        t builder = new t();
        builder.b(comment.objectId)
                .b(",")
                .b(comment.content)
                .b(",").b(comment.contentType)
                .b(",").b(comment.userId);
        // Detail-recommended comments are labelled by the recommend flag; other comments count as
        // replies only when tid is non-empty.
        if (comment.isDetailRecCmt) {
            builder.b(recommend ? ",推荐评论,0" : ",主评论,0");
        } else {
            if (TextUtils.isEmpty(comment.tid)) {
                builder.b(",主评论,0");
            } else {
                builder.b(",回复,").b(comment.tid);
            }
        }
        builder.b(",").b(comment.bizTag);
        builder.b(",").a(position);
        if (!islast) {
            builder.b(";");
        }
        return builder.toString();
    }
}
