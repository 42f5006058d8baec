/*
 * Reports exposure statistics for the comment items currently visible in a RecyclerView backed by
 * CommentAttentionAdapter. Each reportVisibleExposure call reads the visible range from the
 * LinearLayoutManager and appends formatted data for the comments not yet reported. It then hands
 * that batch to flushExposure, which sends one StatisticsEvent tagged with style and fo.
 * exposedIds lasts as long as the tracker, so each commentId is reported at most once per
 * instance.
 */
package com.zaltatro.android.app.player.comment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.badlogic.gdx.utils.StringBuilder;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.adapter.CommentAttentionAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论中心关注tab的曝光record
 */
public class CommentAttenExposureTracker{
    protected String style;
    protected String fo;
    protected ArrayList<String> exposedIds;
    /**
     * Reused across calls and cleared before each scan, so a report only carries the items newly
     * exposed in that pass.
     */
    protected StringBuilder exposeBuffer;

    public CommentAttenExposureTracker(String style, String fo) {
        this.style = style;
        this.fo = fo;
        exposedIds = new ArrayList<String>(20);
        exposeBuffer = new StringBuilder();
    }

    public void reportVisibleExposure(RecyclerView mRv){
        if (null==mRv){
            return;
        }
        final CommentAttentionAdapter adapter;
        if (mRv.getAdapter() instanceof CommentAttentionAdapter){
            adapter= (CommentAttentionAdapter) mRv.getAdapter();
        }else {
            adapter=null;
        }
        if (null==adapter){
            return;
        }
        final List<CommentEntity> commentEntityList = adapter.getCommentList();
        if (!CollectionUtils.isNotEmpty(commentEntityList)){
            return;
        }
        // The cast assumes a LinearLayoutManager; any other layout manager type throws
        // ClassCastException here.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRv.getLayoutManager();
        int firstVisibleItem =layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (DebugLog.enabled){
            DebugLog.log("CommentAttenListItemExposure",mRv.hashCode()+",exposeTrace first="+firstVisibleItem+",lastVisibleItem="+lastVisibleItem);
        }
        exposeBuffer.delete(0,exposeBuffer.length());
        for (int i=firstVisibleItem;i<=lastVisibleItem;i++){
            // Skips positions outside the list, including -1 (RecyclerView.NO_POSITION) when
            // nothing is visible; in that case the loop runs once and skips.
            if (i<0 || i>=commentEntityList.size()){
                continue;
            }
            final CommentEntity commentEntity=commentEntityList.get(i);
            if (NumberParser2.parseLong(commentEntity.commentId) > 0 && NumberParser2.parseLong(commentEntity.userId) > 0) {
                if (!exposedIds.contains(commentEntity.commentId)) {
                    // The index is 1-based, and only the item at lastVisibleItem is flagged last;
                    // e.g. first=2 and last=4 send items 2, 3 and 4 with indexes 3, 4 and 5, and
                    // mark item 4.
                    exposeBuffer.append(buildExposeData(commentEntity, i == lastVisibleItem, i + 1));
                    exposedIds.add(commentEntity.commentId);
                }
            }
        }

        flushExposure();
    }

    private void flushExposure() {

        // Nothing is sent when no new comment qualified in this pass; a null or empty fo or style
        // is sent as an empty string.
        if (!TextUtils.isEmpty(exposeBuffer)) {
            StatisticsReporter.report(new StatisticsEvent(
                    KGCommonApplication.getContext(), EasyTraceKeys.COMMENT_ATTEN_EXPOSURE)
                    .setSvar1(exposeBuffer.toString())
                    .setFo(TextUtils.isEmpty(fo) ? "" : fo)
                    .setSty(!TextUtils.isEmpty(style) ? style : ""));
        }
    }
    public String buildExposeData(final CommentEntity entity, boolean isLast,final int index) {
        if (null == entity){
            return "";
        }
        return entity.buildItemExposeFormatedData(isLast,index);
    }
}
