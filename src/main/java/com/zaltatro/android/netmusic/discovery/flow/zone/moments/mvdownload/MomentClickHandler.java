/*
 * Handles clicks in the moments video list. Every click goes to the parent class first. A click on
 * the view with id R.id.hgn, while flow data is set and the current frame is an MVListVideoFrame,
 * then reports two trace events, stops the list's inline playback and opens the MV play page with
 * that single video. The launch bundle carries the flow data, with a resume position taken from
 * the saved or the live playback position, and the on-screen top of the clicked item's video
 * container.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.list.FavoriteChangedEvent;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract.MomentsPage;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract.MomentsVideoFrame;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.MVListVideoFrame;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Collections;

public class MomentClickHandler extends MvQualityHost {
    @Override
    public void onClick(View view) {
        // Collection failures are swallowed, so a failing collector can't stop the MV page from
        // opening.
        try {
            DataCollector.getInstance().collect(view);
        } catch (Throwable e) {
        }
        openMvPage(view);
    }

    public MomentClickHandler(MomentsPage fragment, MomentsVideoFrame momentsVideoFrame) {
        super(fragment, momentsVideoFrame);
    }

    public void openMvPage(View view) {
        // The parent's click handling runs for every view; only the id and frame check below adds
        // the page launch.
        super.onClick(view);
        if (view.getId() == R.id.hgn && this.flowData != null && (this.currentFrame instanceof MVListVideoFrame)) {
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.ZONE_HOT_RECOMMEND_MV_CLICK);
            // Fixed labels for the click trace. The first string is the same section label that
            // getTracePath appends to the source name.
            easyTraceTask.setFt("\u70ed\u95e8\u63a8\u8350");
            easyTraceTask.setSvar2("\u70b9\u51fb\u8df3\u8f6cMV\u64ad\u653e\u9875\u64ad\u653e");
            StatisticsReporter.report(easyTraceTask);
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.ZONE_MV_PLAY_PAGE).setSource(getTracePath()));
            ((MVListVideoFrame) this.currentFrame).stopPlay();
            Bundle bundle = new Bundle();
            if (this.mv != null && this.flowData != null) {
                this.mv.setSingerName(this.flowData.videoHash);
            }
            // A saved playPosition above 0 wins. Otherwise the engine's live position becomes
            // the start, so playback resumes where the list left off.
            if (this.flowData.playPosition > 0) {
                this.flowData.resumePosition = this.flowData.playPosition;
            } else {
                this.flowData.resumePosition = PlayerEngine.getPlaybackPosition();
            }
            // Level 1 searches the clicked view's parent for the container. A result of 0 means it
            // wasn't found.
            bundle.putInt("zone_video_start_location_key", getTargetTop(view, 1));
            bundle.putParcelable("zone_data_source_key", this.flowData);
            // The MV page gets this one video, so it starts at index 0.
            ZoneArticleUtils.playMvList(this.host.getFragment(), bundle, new ArrayList<MV>(Collections.singletonList(this.mv)), getTracePath(), 0, false);
        }
    }

    /**
     * Builds the trace source as the host's source name plus the fixed section label, with a
     * second label appended when the item is a personalized recommendation. Returns an empty
     * string when flowData or host is null.
     */
    private String getTracePath() {
        if (this.flowData == null || this.host == null) {
            return "";
        }
        String str = this.host.getSourceName() + "/\u70ed\u95e8\u63a8\u8350";
        if (this.flowData.personalizedRecommendMv) {
            return str + "/\u76f8\u5173\u63a8\u8350";
        }
        return str;
    }

    /* Screen top of the video container found from the clicked view's parent (level 1) or grandparent (level 2); 0 if not found. */
    private int getTargetTop(View view, int level) {
        ViewGroup group = null;
        try {
            if (level == 1) {
                group = (ViewGroup) view.getParent();
            } else if (level == 2 && view.getParent() != null) {
                group = (ViewGroup) view.getParent().getParent();
            }
            if (group != null) {
                View container = group.findViewById(R.id.hgm);
                if (container != null) {
                    int[] location = new int[2];
                    container.getLocationOnScreen(location);
                    // Index 1 of getLocationOnScreen's array is the y coordinate, i.e. the
                    // container's top on screen.
                    return location[1];
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Only delegates to the parent's handler.
     */
    @Override
    public void onEventMainThread(FavoriteChangedEvent favoriteChangedEvent) {
        super.onEventMainThread(favoriteChangedEvent);
    }
}
