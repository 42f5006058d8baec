/*
 * Reports clicks, exposures and the page identifier for items in the recommend page's news feed,
 * using path strings under /首页/资讯. Each click-trace override either builds and reports its own
 * EasyTraceTask or goes through traceEvent. traceEvent runs the base reporting and then always
 * sends one REC_NEWS_CLICK trace as well. The follow hooks are left empty.
 */
package com.zaltatro.android.app.tabting.recommend;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowClickListener;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.CommentBean;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class RecommendFlowTracker extends FlowClickListener {

    public RecommendFlowTracker(DelegateFragment fragment) {
        super(fragment);
    }

    @Override
    public void setFlowIdentifier(BaseFlowBean bean) {
        String title = bean.getTitle();
        // The base listener is told not to append the title, and the custom identifier carries it
        // instead. A title "Daily" gives "首页/资讯/Daily", and an empty title gives "首页/资讯".
        fragment.getArguments().putBoolean("key_identifier_append_title", false);
        fragment.getArguments().putString("key_custom_identifier", "首页/资讯" + (TextUtils.isEmpty(title) ? "" : "/" + title));
    }

    @Override
    protected void traceItemClickStat(BaseFlowBean bean) {
        // The source path ends with the bean's own source field, and the title is sent as svar1
        // next to ivar1 and svar2.
        EasyTraceTask task = new EasyTraceTask(FlowStatKeys.FLOW_ITEM_CLICK);
        task.setSource("/首页/资讯/" + bean.source);
        task.setIvar1(bean.ivar1);
        task.setSvar1(bean.getTitle());
        task.setSvar2(bean.svar2);
        StatisticsReporter.report(task);
    }

    @Override
    protected void traceFollowStat(BaseFlowBean bean, long userId) {

    }

    @Override
    protected void traceTitleStat(BaseFlowBean bean) {
        String title = bean.getTitle();
        traceEvent(bean, FlowStatKeys.FLOW_AVATAR_CLICK, "/首页/资讯/" + title + "/头像");
    }

    @Override
    protected void traceFollowResult(BaseFlowBean bean) {

    }

    @Override
    protected void traceCommentStat(BaseFlowBean bean) {
        traceEvent(bean, FlowStatKeys.FLOW_COMMENT_CLICK, "/首页/资讯/动态评论");
    }

    @Override
    protected void traceLikeStat(BaseFlowBean bean) {
        traceEvent(bean, FlowStatKeys.FLOW_LIKE_CLICK, "/首页/资讯/动态点赞");
    }

    @Override
    protected void traceDeleteStat(BaseFlowBean bean) {
        traceEvent(bean, FlowStatKeys.FLOW_COLLECT_CLICK, "/首页/资讯/feed收藏按钮");
    }

    @Override
    protected void traceVideoStat(BaseFlowBean bean) {
        traceEvent(bean, FlowStatKeys.FLOW_SONG_PLAY, "/首页/资讯/动态单曲播放");
    }

    @Override
    protected void traceAlbumPlayStat(BaseFlowBean bean) {
        traceEvent(bean, FlowStatKeys.FLOW_ALBUM_PLAY, "/首页/资讯/feed流专辑播放");
    }

    @Override
    protected void traceEvent(BaseFlowBean bean, StatisticsItem what, String fo) {
        super.traceEvent(bean, what, fo);
        // Every event routed through traceEvent, from any of the overrides above, is followed by
        // this one REC_NEWS_CLICK trace.
        BackgroundServiceUtil.trace(EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.REC_NEWS_CLICK, "资讯"));
    }

    @Override
    protected void onItemExposed(View holder, BaseFlowBean bean) {
        // Beans of type 8 are cast to CommentBean and given the personalized-recommend news page
        // path before the base exposure handling runs.
        if(bean.type == 8){
            ((CommentBean)bean).commentInfo.setPagePath("/首页/个性化推荐/资讯");
        }
        super.onItemExposed(holder, bean);
    }
}
