package com.zaltatro.common.statistics.event;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Builds the follow and unfollow events of a user: the page it happened on (ft), the source path
 * (fo) and the user followed (svar1). The callers report what it builds.
 */
public class StatEventFactory {
    public static final EasyTraceEvent FOLLOW = new EasyTraceEvent(19101, "FOLLOW", "点击", "关注");
    public static final EasyTraceEvent UNFOLLOW = new EasyTraceEvent(19102, "UNFOLLOW", "点击", "取消关注");
    public static final EasyTraceEvent FOLLOW_FAILED = new EasyTraceEvent(19103, "FOLLOW_FAILED", "统计", "关注失败");

    private static StatisticsEvent build(EasyTraceEvent item, String page, String sourcePath, String userId) {
        return new EasyTraceTask(item).setFt(page).setFo(sourcePath).setSvar1(userId);
    }

    public static StatisticsEvent create(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createFollowEvent(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createFollowStat(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent buildFollowEvent(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createDefault(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createAddFriendEvent(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent follow(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createEvent(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createPlayingEvent(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createClickEvent(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createExposureEvent(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createSuccessEvent(String page, String sourcePath, String userId) {
        return build(FOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createUnfollowEvent(String page, String sourcePath, String userId) {
        return build(UNFOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createUnfollowStat(String page, String sourcePath, String userId) {
        return build(UNFOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent buildUnfollowEvent(String page, String sourcePath, String userId) {
        return build(UNFOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createRemoveFriendEvent(String page, String sourcePath, String userId) {
        return build(UNFOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent unfollow(String page, String sourcePath, String userId) {
        return build(UNFOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createUnfollow(String page, String sourcePath, String userId) {
        return build(UNFOLLOW, page, sourcePath, userId);
    }

    public static StatisticsEvent createFailureEvent(String page, String sourcePath, String userId) {
        return build(FOLLOW_FAILED, page, sourcePath, userId);
    }
}
