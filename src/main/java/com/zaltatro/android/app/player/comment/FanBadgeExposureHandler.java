/*
 * Reports fan badge exposure for comment rows that come into view in a list. handleExposureMessage
 * reads the adapter from msg.obj, turns arg1 minus the header count, together with arg2, into a
 * range of adapter positions, and collects each fanBadgeSingerId above zero into one comma-joined
 * statistics event. exposedSingerIds keeps the comment ids already reported for the handler's
 * whole life, so each comment is counted at most once. idBuffer is reused and emptied for every
 * message.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.ArrayList;

public class FanBadgeExposureHandler extends ListExposureHandler {

    private String sourceFo;
    private String styleTag;
    /**
     * Holds comment ids, not singer ids; the check against these ids is what stops repeat reports.
     */
    private ArrayList<String> exposedSingerIds;
    private StringBuilder idBuffer;

    public FanBadgeExposureHandler(String sourceFo, String styleTag) {
        this.sourceFo = sourceFo;
        this.styleTag = styleTag;
        exposedSingerIds = new ArrayList<>(100);
        idBuffer = new StringBuilder();
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        if (!(msg.obj instanceof ListAdapter)) {
            return false;
        }
        // Emptied at the start of each message, so each event carries only the ids from this
        // message.
        idBuffer.delete(0, idBuffer.length());
        ListAdapter adapter = unwrapAdapter(msg.obj);
        if (adapter == null || adapter.getCount() <= 0) {
            return false;
        }
        final int headCount = getHeaderCount(msg.obj);
        // Example: arg1 3, two headers and arg2 5 give firstCmtIdx 1 and end 6, so positions 1 to
        // 5 are checked.
        int firstCmtIdx = msg.arg1 - headCount;
        int idxCount = msg.arg2;
        int end = firstCmtIdx + idxCount;
        // An end below 1 means no comment position comes before end, so there is nothing to
        // report.
        if (end < 1) {
            return false;
        }

        // Math.max clamps a negative start when headers are partly visible. Example: arg1 0, two
        // headers and arg2 4 give first -2 and end 2, so positions 0 and 1 are checked.
        for (int i = Math.max(firstCmtIdx, 0); i < end; i++) {
            if(i < adapter.getCount()) {
                if (adapter.getItem(i) == null) {
                    continue;
                }
                if (adapter.getItem(i) instanceof CommentEntity) {
                    CommentEntity entity = (CommentEntity) adapter.getItem(i);
                    if (entity.fanBadgeSingerId > 0 && !exposedSingerIds.contains(entity.id)) {
                        // Each id is followed by a comma, so the value ends with one, for example
                        // "101,202,".
                        idBuffer.append(entity.fanBadgeSingerId).append(",");
                        exposedSingerIds.add(entity.id);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(idBuffer)) {
            StatisticsReporter.send(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.FAN_BADGE_EXPOSURE)
                    .setSvar1(idBuffer.toString())
                    .setFo(sourceFo)
                    .setSty(TextUtils.isEmpty(styleTag) ? "其他" : styleTag));
        }
        // Returns true even when no comment qualified and no event was sent.
        return true;
    }
}
