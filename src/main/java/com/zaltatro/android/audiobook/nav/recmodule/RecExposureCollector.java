/*
 * Tracks which recommended books a list has shown and records each album as exposed once.
 * Visible-range messages from ListExposureHandler reach handleExposureMessage, and single items
 * arrive through exposeBook. Both paths funnel through collectBook, which dedups by album id into
 * pendingExposures before reportExposure hands a copy to a background thread. That thread drops
 * albums ProgramRecStatisDao already holds and inserts the rest. release empties both lists, so
 * the in-memory dedup starts over.
 */
package com.zaltatro.android.audiobook.nav.recmodule;

import android.os.Message;

import com.zaltatro.android.audiobook.PlayPosition;
import com.zaltatro.android.audiobook.nav.recmodule.data.LBookPersonRecModel.NavRecBook;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program.ProgramRecStatisDao;

import java.util.ArrayList;
import java.util.List;

public class RecExposureCollector extends ListExposureHandler {

    /**
     * Scratch list for one report pass; handleExposureMessage and exposeBook clear it first, so a
     * pass only sends what it newly found.
     */
    private List<PlayPosition> pendingExposures = new ArrayList<>();
    /**
     * Album ids already sent during this collector's life, used to skip repeats in memory before
     * the database check; emptied only by release.
     */
    private ArrayList<Integer> exposedAlbumIds = new ArrayList<>(16);

    @Override
    public void release() {
        super.release();
        // After release the same album can be queued again, leaving the database check as the only
        // filter.
        exposedAlbumIds.clear();
        pendingExposures.clear();
    }

    @Override
    protected boolean handleExposureMessage(Message message) {
        super.handleExposureMessage(message);
        pendingExposures.clear();
        Object object = message.obj;
        AbstractKGRecyclerAdapter adapter = asRecyclerAdapter(object);
        // 曝光的起始位置
        int start = message.arg1;
        int count = message.arg2;
        int headCount = getHeaderCount(object);
        // arg1 counts header rows, so the header count is subtracted to get a data index; e.g.
        // start 3, one header and count 4 walk data indices 2 to 5.
        int startPosition = start - headCount;
        // 收集可见项
        for (int i = startPosition; i < startPosition + count; i++) {
            if (i >= 0) { // 跳过列表头
                try {
                    Object data = adapter.getDatas().get(i);
                    collectBook(data);
                } catch (IndexOutOfBoundsException e) {
                    if (DebugLog.isDebug) {
                        DebugLog.printException(e);
                    }
                }
            }
        }
        // 发送所有没有上报过的曝光
        if (pendingExposures.size() > 0) {
            reportExposure(pendingExposures);
        }
        // Reports the message as handled even when nothing new was queued.
        return true;
    }

    private void collectBook(Object object) {
        // Anything other than a NavRecBook is ignored.
        if (!(exposedAlbumIds != null && object instanceof NavRecBook)) {
            return;
        }

        NavRecBook book = (NavRecBook) object;
        // Album ids of zero or below are never queued.
        if (book != null && book.getAlbum_id() > 0) {
            int albumId = book.getAlbum_id();
            if (!exposedAlbumIds.contains(albumId)) {
                exposedAlbumIds.add(albumId);
                pendingExposures.add(new PlayPosition(albumId));
            }
        }
    }

    public void exposeBook(Object item) {
        pendingExposures.clear();
        collectBook(item);
        if (pendingExposures.size() > 0) {
            reportExposure(pendingExposures);
        }
    }

    public void reportExposure(List<PlayPosition> exposeSet) {
        if (!CollectionUtils.isNotEmpty(exposeSet)) {
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.log("RecExposureCollector", "expose:" + exposeSet.size());
        }
        // pendingExposures is cleared on the next pass, so the background task works on its own
        // snapshot.
        final List<PlayPosition> copy = new ArrayList<>();
        copy.addAll(exposeSet);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<PlayPosition> insertSet = new ArrayList<>();
                for (PlayPosition playPosition : copy) {
                    long albumId = playPosition.getPosition();
                    // Second dedup layer: albums already stored, for example before a release, are
                    // not inserted again.
                    if (!ProgramRecStatisDao.hasExposure(albumId)) {
                        insertSet.add(playPosition);
                    }
                }
                if (CollectionUtils.isNotEmpty(insertSet)) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("RecExposureCollector", "insert:" + joinAlbumIds(insertSet));
                    }
                    ProgramRecStatisDao.insertExposures(insertSet);
                }
            }
        });
    }

    /**
     * Debug-only helper; each id is followed by a comma, so ids 12 and 34 give "12,34,".
     */
    private String joinAlbumIds(List<PlayPosition> copy) {
        if (!CollectionUtils.isNotEmpty(copy)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (PlayPosition playPosition : copy) {
            builder.append(playPosition.getPosition() + ",");
        }
        return builder.toString();
    }

    /**
     * Returns null for anything that is not an AbstractKGRecyclerAdapter.
     */
    private AbstractKGRecyclerAdapter asRecyclerAdapter(Object object) {
        if (!(object instanceof AbstractKGRecyclerAdapter)) {
            return null;
        }
        return (AbstractKGRecyclerAdapter) object;
    }
}
