/*
 * Handles a click on the MV page's live bubble. After logging the click, it reports playback for
 * type-three entries, tags the TING_MV source and asks FxDiversionFilterHelper whether to hold the
 * entry back. If the filter lets it through, it opens KanLiveFragmentOut, enters the live room
 * described by val$v, then reports the click statistics and the TopPop click for val1$result. When
 * the filter holds it back, ChildMVPlaybackFragment$17$1 carries the same opening and entry steps
 * if the helper calls it.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class ChildMVPlaybackFragment$17 implements View.OnClickListener {
    final String val$extra;
    final FanxingValidResult val$v;
    final FanxingQueryV3Result val1$result;
    final ChildMVPlaybackFragment this$0;

    ChildMVPlaybackFragment$17(final ChildMVPlaybackFragment this$0, final FanxingValidResult val$v, final String val$extra, final FanxingQueryV3Result val1$result) {
        this.this$0 = this$0;
        this.val$v = val$v;
        this.val$extra = val$extra;
        this.val1$result = val1$result;
    }

    public void handleClick(final View view) {
        // A null val$v means there is no room data, so the click is ignored.
        if (this.val$v == null) {
            return;
        }
        final Source tingMv = Source.TING_MV;
        if (MusicReportParams.isTypeThree(this.val$v.reportType)) {
            final String currentProgramId = PlaybackServiceUtil.getDisplayName();
            final String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
            FxDiversionFilterHelper.reportPlayback(this.val$v.userId, currentProgramId, this.val$v.playbackTag, currentHashvalue, this.val$v.roomType);
        }
        final boolean hasTag = this.this$0.favoriteCounter != null && !TextUtils.isEmpty(this.this$0.favoriteCounter.tag);
        // P1 is val$extra alone, or val$extra plus a dash and the favoriteCounter tag when that
        // tag is non-empty; for example, extra "mv" and tag "t1" give "mv-t1".
        tingMv.setP1(this.val$extra + (hasTag ? ("-" + this.this$0.favoriteCounter.tag) : ""));
        // A true result means the filter has taken over and this path stops, so the statistics
        // below are not sent from here.
        if (FxDiversionFilterHelper.filter(this.this$0.activity, this.val$v.roomId, tingMv, new ChildMVPlaybackFragment$17$1(this, tingMv))) {
            return;
        }
        // This point is reached only when the filter let the click through, so the helper's state
        // is reset before the room is entered directly.
        FxDiversionFilterHelper.reset();
        final Bundle arguments = new Bundle();
        arguments.putBoolean("flag_new_instance", true);
        arguments.putString("source", "fx_click_ting_mv_bubble");
        this.this$0.startFragmentFromRecent(KanLiveFragmentOut.class, arguments);
        final String currentProgramId = PlaybackServiceUtil.getDisplayName();
        final String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
        final LiveRoomEnterBuilder liveRoomEnterBuilder = LiveRoomEnterBuilder.obtain().setRoomId(this.val$v.roomId)
                .setKugouId(this.val$v.kugouId)
                .setLiveRoomType(this.val$v.platform == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE)
                .setSource(tingMv);
        if (MusicReportParams.isTypeThree(this.val$v.reportType)) {
            liveRoomEnterBuilder.setPlayback(this.val$v.userId, currentProgramId, this.val$v.playbackTag, currentHashvalue);
        }
        if (this.val$v.isOfficialChannel()) {
            liveRoomEnterBuilder.setOfficialChannel(true);
        }
        liveRoomEnterBuilder.enter(this.this$0.activity);
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.ZU));
        TopPopReporter.reportClick(this.val1$result);
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so that handleClick always runs.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
