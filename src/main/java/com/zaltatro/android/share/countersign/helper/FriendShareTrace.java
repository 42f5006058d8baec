package com.zaltatro.android.share.countersign.helper;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.android.share.countersign.CountersignTrace;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

/**
 * Statistics of sharing to friends from the friend picker: the tap on its send button, and a share
 * that went to friends, reported as the share panel's friend channel.
 */
public class FriendShareTrace {

    /** Index of the friend channel among the share channels that CountersignTrace names. */
    private static final int CHANNEL_FRIEND = 8;

    /** The send button was tapped with these friends ticked (svar1: how many, svar2: share type). */
    public static void traceSendClick(int shareFormType, int shareType, ArrayList<RoomUser> selected) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COUNTERSIGN_SHARE_CLICK, "发送")
                .setSvar1(String.valueOf(selected == null ? 0 : selected.size()))
                .setSvar2(shareFormType + "_" + shareType));
    }

    /** The share goes to these friends, started from the given entry: the friend channel is traced. */
    public static void traceSend(int shareFormType, int shareType, ArrayList<RoomUser> friends, String source) {
        if (friends == null || friends.isEmpty()) {
            return;
        }
        CountersignTrace.traceShareSource(source);
        CountersignTrace.traceShareChannel(CHANNEL_FRIEND, CountersignHelper.getCachedData("share_data"));
    }
}
