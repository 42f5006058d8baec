package com.zaltatro.android.app.common.comment.helper;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.level.GlobalPlayDelegate;

/**
 * The karaoke opus attached to a comment: playing it in place through the karaoke module's player,
 * and counting a click on it.
 */
public class KtvOpusHelper {

    /**
     * Plays the opus of entity in place when the page may open it and the karaoke module is there;
     * otherwise the tap does nothing.
     */
    public static void playOpus(boolean fromList, View view, KtvGenericOpus opus, int songId,
                                CommentEntity entity, Fragment fragment) {
        if (opus == null || entity == null || !CommentCheckHelper.checkCanClick(fragment)) {
            return;
        }
        GlobalPlayDelegate player = CommentCheckHelper.getGlobalPlayDelegate(fragment);
        if (player != null) {
            player.playOpus(opus, songId, fromList);
        }
    }

    /** Counts a click on the opus of a comment: the opus' player id and the song's mix id. */
    public static void trackOpusClick(String playerId, String mixId) {
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.RELATED_KTV_OPUS_CLICK)
                .setSvar1(playerId).setSvar2(mixId));
    }
}
