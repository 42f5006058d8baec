package com.zaltatro.android.app.player.comment.diversion;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Card for a video diversion entry: a line telling how many videos go with the song, reported as
 * shown the first time it is bound.
 */
public class VideoCard implements CommentViewCallback {
    private DelegateFragment fragment;
    private boolean reported;

    public VideoCard(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getItemView() {
        TextView itemView = new TextView(fragment.getContext());
        int padding = (int) (12 * fragment.getContext().getResources().getDisplayMetrics().density);
        itemView.setPadding(padding, padding, padding, padding);
        return itemView;
    }

    @Override
    public void bindItem(View itemView, CommentEntity entity) {
        if (!(itemView instanceof TextView) || entity == null || entity.getMidDiversionDataBean() == null) {
            return;
        }
        CmtMidDiversionResult.VideoBean video = entity.getMidDiversionDataBean().video;
        int count = video != null && video.list != null ? video.list.size() : 0;
        ((TextView) itemView).setText("视频 · " + count + "个相关视频");
        if (!reported && count > 0) {
            reported = true;
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DIVERSION_CARD_SHOW).setSvar1("视频"));
        }
    }

    @Override
    public void refreshState() {
    }
}
