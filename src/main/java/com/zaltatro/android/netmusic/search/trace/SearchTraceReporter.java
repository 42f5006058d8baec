/*
 * Builds statistics tasks for song actions in search results and passes each one to traceEvent,
 * which hands it to BackgroundServiceUtil.trace. Each song reporter creates an EasyTraceSongTask
 * tagged with EasyTraceSource.SEARCH and the song's trace flag. It fills in song id, album id,
 * name, hash, keyword and source through chained setters, then sends the task. reportMenuClick
 * picks the event from the id of the clicked menu view, and one id opens GoHot instead of
 * reporting. Where a constant code is passed, a true isAutolyrc replaces it with 0.
 */
package com.zaltatro.android.netmusic.search.trace;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceSongTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceSource;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceUtil;

/**
 * 统计收集器
 *
 */

public class SearchTraceReporter {

    /**
     * 事件统计
     *
     * @param itemTrace the trace to send
     */
    public static void traceEvent(StatisticsEvent itemTrace) {
        // Every report goes through here. The task is handed to BackgroundServiceUtil.trace, so
        // callers do no sending themselves.
        BackgroundServiceUtil.trace(itemTrace);
    }

    /**
     * 点击歌曲（统计）
     *
     * @param context        context
     * @param videoOrSong    videoOrSong
     * @param keyword        keyword
     * @param pagepath       pagepath
     * @param pdeLogId       pdeLogId
     * @param pkLogId        pkLogId
     * @param isAutolyrc     isAutolyrc
     * @param logPos         logPos
     * @param song           song
     * @param relatedQueryId relatedQueryId
     */
    public static void reportSongAction(Context context, String videoOrSong, String keyword, String pagepath, int pdeLogId, int pkLogId,
                                         boolean isAutolyrc, int logPos, KGSong song, String relatedQueryId) {
        // The code argument is 0 when isAutolyrc is true and 44 otherwise. The song's trace flag
        // is passed as a boolean that is true for any non-zero value. song must be non-null, since
        // its fields are read before anything is sent.
        EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceKeys.SONG_ACTION,
                pagepath, pdeLogId, pkLogId, isAutolyrc ? 0 : 44, logPos, relatedQueryId, EasyTraceSource.SEARCH, song.getTraceFlag() != 0);
        // The numeric ids are turned into strings for the task. In this method keyword is set as
        // kw and videoOrSong as source.
        traceEvent(traceTask.setSongId(String.valueOf(song.getSongId()))
                .setAlbumId(String.valueOf(song.getAlbumId()))
                .setSn(song.getSongName())
                .setSh(song.getHash())
                .setKw(keyword)
                .setSource(videoOrSong));
    }

    /**
     * 播放歌曲（统计）
     *
     * @param context        context
     * @param videoOrSong    videoOrSong
     * @param keyword        keyword
     * @param pagepath       pagepath
     * @param pdelogid       pdelogid
     * @param pklogid        pklogid
     * @param logpos         logpos
     * @param heardItem      heardItem
     * @param relatedQueryId relatedQueryId
     */
    public static void reportSongPlay(Context context, String videoOrSong, String keyword, String pagepath, int pdelogid,
                                       int pklogid, int logpos, KGSong heardItem, String relatedQueryId) {
        // -1 is passed in the code slot whatever the lyric setting, because this method takes no
        // isAutolyrc.
        EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceKeys.SONG_PLAY,
                pagepath, pdelogid, pklogid, -1, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
        // In this method videoOrSong goes to setKw and keyword to setSource, the same placement
        // the menu branches use, which differs from reportSongAction.
        traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                .setSn(heardItem.getSongName())
                .setSh(heardItem.getHash())
                .setKw(videoOrSong)
                .setSource(keyword));
    }

    /**
     * 更多（统计）
     *
     * @param clickViewId    clickViewId
     * @param context        context
     * @param videoOrSong    videoOrSong
     * @param keyword        keyword
     * @param pagepath       pagepath
     * @param pdelogid       pdelogid
     * @param pklogid        pklogid
     * @param isAutolyrc     isAutolyrc
     * @param logpos         logpos
     * @param relatedQueryId relatedQueryId
     * @param heardItem      heardItem
     */
    public static void reportMenuClick(int clickViewId, Context context, String videoOrSong, String keyword, String pagepath
            , int pdelogid, int pklogid, boolean isAutolyrc, int logpos, String relatedQueryId, KGSong heardItem) {
        // The ids are checked in order and at most one branch runs; an id that matches none
        // reports nothing. Each reporting branch passes 0 when isAutolyrc is true and its own code
        // otherwise. For example, czr gives 4, czj gives 16 and k4 gives 32 when isAutolyrc is
        // false.
        if (clickViewId == R.id.cyx) {
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_CYX,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 31, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            // This branch sets only kw and fo, with keyword placed in fo, and copies no song
            // fields.
            traceEvent(traceTask.setKw(videoOrSong).setFo(keyword));
        } else if (clickViewId == R.id.cz8) {//go hot
            // Opens GoHot for the song and sends no statistics.
            GoHotUtil.openGoHot(heardItem);
        } else if (clickViewId == R.id.cyz) {
            // The code here is 3, with the full set of song fields, as in most of the branches
            // below.
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_CYZ,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 3, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                    .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                    .setSn(heardItem.getSongName())
                    .setSh(heardItem.getHash())
                    .setKw(videoOrSong)
                    .setSource(keyword));
        } else if (clickViewId == R.id.cza) {
            // A plain EasyTraceTask carries only the keyword as its source, so heardItem is not
            // read in this branch.
            EasyTraceTask traceTask = new EasyTraceTask(context, EasyTraceEvent.MENU_CZA);
            traceEvent(traceTask.setSource(keyword));
        } else if (clickViewId == R.id.czr) {
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_CZR,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 4, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                    .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                    .setSn(heardItem.getSongName())
                    .setSh(heardItem.getHash())
                    .setKw(videoOrSong)
                    .setSource(keyword));
        } else if (clickViewId == R.id.czp) {
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_CZP,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 8, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            // Only kw and source are set; song id, album, name and hash are left out.
            traceEvent(traceTask.setKw(videoOrSong).setSource(keyword));
        } else if (clickViewId == R.id.cz4 || clickViewId == R.id.cz5) {
            // Both view ids report the same MENU_CZ4 event, with code 2.
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_CZ4,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 2, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                    .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                    .setSn(heardItem.getSongName())
                    .setSh(heardItem.getHash())
                    .setKw(videoOrSong)
                    .setSource(keyword));
        } else if (clickViewId == R.id.czf) {
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_CZF,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 5, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                    .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                    .setSn(heardItem.getSongName())
                    .setSh(heardItem.getHash())
                    .setKw(videoOrSong)
                    .setSource(keyword));
        } else if (clickViewId == R.id.cyu) {
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_CYU,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 9, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                    .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                    .setSn(heardItem.getSongName())
                    .setSh(heardItem.getHash())
                    .setKw(videoOrSong)
                    .setSource(keyword));
        } else if (clickViewId == R.id.czj) {
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_CZJ,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 16, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            // This branch adds the song's own AbsSvar3 value to the usual song fields.
            traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                    .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                    .setSn(heardItem.getSongName())
                    .setSh(heardItem.getHash())
                    .setSource(keyword)
                    .setKw(videoOrSong)
                    .setAbsSvar3(heardItem.getAbsSvar3()));
        } else if (clickViewId == R.id.m3) {
            // Code 40 with the full set of song fields.
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_M3,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 40, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                    .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                    .setSn(heardItem.getSongName())
                    .setSh(heardItem.getHash())
                    .setKw(videoOrSong)
                    .setSource(keyword));
        } else if (clickViewId == R.id.k4) {
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceEvent.MENU_K4,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 32, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                    .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                    .setSn(heardItem.getSongName())
                    .setSh(heardItem.getHash())
                    .setKw(videoOrSong)
                    .setSource(keyword));
        } else if (clickViewId == R.id.czv) {
            // The event constant comes from EasyTraceKeys rather than EasyTraceEvent, and the code
            // is 42.
            EasyTraceSongTask traceTask = new EasyTraceSongTask(context, EasyTraceKeys.MENU_CZV,
                    pagepath, pdelogid, pklogid, isAutolyrc ? 0 : 42, logpos, relatedQueryId, EasyTraceSource.SEARCH, heardItem.getTraceFlag() != 0);
            traceEvent(traceTask.setSongId(String.valueOf(heardItem.getSongId()))
                    .setAlbumId(String.valueOf(heardItem.getAlbumId()))
                    .setSn(heardItem.getSongName())
                    .setSh(heardItem.getHash())
                    .setKw(videoOrSong)
                    .setSource(keyword));
        }
    }

    /**
     * Sends a song event whose statistics item and code are chosen by the caller. isShowListView
     * fills the slot that other reporters fill with the log position, and logPos goes through
     * EasyTraceUtil.formatSvar3 into AbsSvar3. builder is the song whose fields are copied, and a
     * true isAutolyrc replaces extra3 with 0.
     */
    public static void reportSongWithSvar(StatisticsItem itemBuilder, Context context, String videoOrSong, String keyword, String pagepath, int pdelogid,
                                           int pklogid, boolean isAutolyrc, int isShowListView, String relatedQueryId, KGSong builder, int logPos, int extra3) {
        EasyTraceSongTask traceTask = new EasyTraceSongTask(context, itemBuilder,
                pagepath, pdelogid, pklogid, isAutolyrc ? 0 : extra3, isShowListView, relatedQueryId, EasyTraceSource.SEARCH, builder.getTraceFlag() != 0);
        // As in the menu branches, videoOrSong becomes kw and keyword becomes source. The
        // formatted logPos is set before source in the chain.
        traceEvent(traceTask.setSongId(String.valueOf(builder.getSongId()))
                .setAlbumId(String.valueOf(builder.getAlbumId()))
                .setSn(builder.getSongName())
                .setSh(builder.getHash())
                .setKw(videoOrSong)
                .setAbsSvar3(EasyTraceUtil.formatSvar3(logPos))
                .setSource(keyword));
    }
}
