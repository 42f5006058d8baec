/*
 * Handles a tap on the MV screen's live-room bubble. It first records the click for data
 * collection; then, when validResult is present, it tags Source.TING_MV and tries to enter that
 * room. FxDiversionFilterHelper.filter is asked first and receives a MVPlaybackFragment$17$1
 * callback. If filter returns false, the listener resets the helper, opens KanLiveFragmentOut,
 * enters the room itself and sends the bubble-click reports. All inputs are fixed at construction,
 * and the fragment supplies its favoriteCounter tag and its activity.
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

class MVPlaybackFragment$17 implements View.OnClickListener {
    final FanxingValidResult validResult;
    final String prefix;
    final FanxingQueryV3Result queryResult;
    final MVPlaybackFragment fragment;

    MVPlaybackFragment$17(MVPlaybackFragment fragment, FanxingValidResult validResult, String prefix, FanxingQueryV3Result queryResult) {
        this.fragment = fragment;
        this.validResult = validResult;
        this.prefix = prefix;
        this.queryResult = queryResult;
    }

    /**
     * Nothing happens when validResult is null: there is no entry and no reporting.
     */
    public void handleClick(View v) {
        if (this.validResult != null) {
            // setP1 below is called on Source.TING_MV itself, not on a copy, so the callback and
            // the builder both see the P1 from the latest click.
            Source gameOrMainLevelSource = Source.TING_MV;
            if (MusicReportParams.isTypeThree(this.validResult.reportType)) {
                FxDiversionFilterHelper.reportPlayback(this.validResult.userId, PlaybackServiceUtil.getDisplayName(), this.validResult.playbackTag, PlaybackServiceUtil.getCurrentHashvalue(), this.validResult.roomType);
            }
            // hasTag is true only when favoriteCounter exists and its tag is non-empty. With
            // prefix "abc" and tag "x", P1 becomes "abc-x"; with no counter or an empty tag, P1 is
            // just "abc".
            boolean hasTag = (this.fragment.favoriteCounter == null || TextUtils.isEmpty(this.fragment.favoriteCounter.tag)) ? false : true;
            gameOrMainLevelSource.setP1(this.prefix + (hasTag ? "-" + this.fragment.favoriteCounter.tag : ""));
            // the diversion helper may take over and enter the room through the callback
            if (!FxDiversionFilterHelper.filter(this.fragment.activity, this.validResult.roomId, gameOrMainLevelSource, new MVPlaybackFragment$17$1(this, gameOrMainLevelSource))) {
                FxDiversionFilterHelper.reset();
                Bundle bundle = new Bundle();
                bundle.putBoolean("flag_new_instance", true);
                bundle.putString("source", "fx_click_ting_mv_bubble");
                this.fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
                String displayName = PlaybackServiceUtil.getDisplayName();
                String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
                // liveType 1 selects PC and every other value selects MOBILE.
                LiveRoomEnterBuilder source = LiveRoomEnterBuilder.obtain().setRoomId(this.validResult.roomId).setKugouId(this.validResult.kugouId).setLiveRoomType(this.validResult.liveType == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setSource(gameOrMainLevelSource);
                if (MusicReportParams.isTypeThree(this.validResult.reportType)) {
                    source.setPlayback(this.validResult.userId, displayName, this.validResult.playbackTag, currentHashvalue);
                }
                if (this.validResult.isOfficialChannel()) {
                    source.setOfficialChannel(true);
                }
                source.enter(this.fragment.activity);
                // The statistics and TopPop click reports are sent only on this direct-entry
                // branch, not when the helper takes over.
                StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_FANXING_BUBBLE_CLICK));
                TopPopReporter.reportClick(this.queryResult);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from click collection is swallowed, so handleClick still runs.
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable th) {
        }
        handleClick(view);
    }
}
