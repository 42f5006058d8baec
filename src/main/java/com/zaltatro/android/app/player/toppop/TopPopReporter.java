package com.zaltatro.android.app.player.toppop;

import android.os.SystemClock;

import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports the top pop (the live or ad bubble over the player and the song lists): each query for
 * it, each click on it, and, through an instance, how long one bubble stayed shown. A bubble is
 * told apart by what it came from: a query result, a song row, a live entry or an ad.
 */
public class TopPopReporter {
    private static final EasyTraceEvent TOP_POP_REQUEST = new EasyTraceEvent(21101, "TOP_POP_REQUEST");

    private Object shownItem;
    private long shownAt;

    /** A query was answered: success says it came back, valid that it has something to show. */
    public static void reportRequest(Object request, boolean success, boolean valid) {
        StatisticsReporter.report(new EasyTraceTask(TOP_POP_REQUEST)
                .setSvar1(describe(request))
                .setSvar2(success ? "1" : "0")
                .setAbsSvar3(valid ? "1" : "0"));
    }

    public static void reportClick(Object item) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.TOP_POP_CLICK).setSvar1(describe(item)));
    }

    /** A click on one live of a result, of the given kind ("live"). */
    public static void reportClickWithSong(Object result, FanxingValidResult live, String kind) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.TOP_POP_CLICK)
                .setSvar1(describe(result))
                .setSvar2(kind)
                .setAbsSvar3(live == null ? "" : live.roomId));
    }

    /** A click that entered a live room from a song row. */
    public static void recordLiveClick(Object result) {
        reportClickWithSong(result, null, "live");
    }

    /** The bubble of the item is shown now. */
    public void reportShow(Object item) {
        shownItem = item;
        shownAt = SystemClock.elapsedRealtime();
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.LIVE_BUBBLE_SHOW).setSvar1(describe(item)));
    }

    /** The lives of a result that the expanded list shows now, by their rooms. */
    public void reportExposeList(FanxingQueryV3Result result, java.util.List<FanxingValidResult> visible) {
        StringBuilder rooms = new StringBuilder();
        if (visible != null) {
            for (FanxingValidResult live : visible) {
                if (live == null) {
                    continue;
                }
                if (rooms.length() > 0) {
                    rooms.append(',');
                }
                rooms.append(live.roomId);
            }
        }
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.LIVE_BUBBLE_SHOW)
                .setSvar1(describe(result))
                .setSvar2(rooms.toString()));
    }

    /** The shown bubble went away, closed by the user or not; reports how long it was shown. */
    public void finishShow(boolean byUser) {
        if (shownItem == null) {
            return;
        }
        long shownFor = SystemClock.elapsedRealtime() - shownAt;
        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.TOP_POP_CLOSE)
                .setSvar1(describe(shownItem))
                .setSvar2(byUser ? "1" : "0")
                .setAbsSvar3(String.valueOf(shownFor)));
        shownItem = null;
    }

    public void finishShowDefault() {
        finishShow(false);
    }

    private static String describe(Object item) {
        if (item instanceof FanxingQueryV3Result) {
            FanxingQueryV3Result result = (FanxingQueryV3Result) item;
            return result.getRequestId() + "," + result.getShowType();
        }
        if (item instanceof TopPopSongInfo) {
            TopPopSongInfo info = (TopPopSongInfo) item;
            return info.getTag() + "," + info.getRemark();
        }
        if (item instanceof FanxingValidResult) {
            return ((FanxingValidResult) item).roomId;
        }
        return item == null ? "" : item.getClass().getSimpleName();
    }
}
