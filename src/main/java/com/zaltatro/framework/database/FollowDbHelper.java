package com.zaltatro.framework.database;

import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;

/**
 * The stored items of the follow list (the musiczone_recommend table): their collect state, and
 * dropping a user's items once the user is unfollowed.
 */
public class FollowDbHelper {

    /** Writes the item's collect state (as JSON, the stat column) on the follow list's item of the user. */
    public static int updateCollectStat(long userId, long musicZoneId, MusicZoneVariableBean stat) {
        return MusicCircleDao.updateStat(MusicZoneRecommendTable.TABLE_NAME, userId, musicZoneId, stat);
    }

    /** Drops the stored items of a user that is no longer followed. */
    public static int deleteFollow(long userId) {
        return MusicCircleDao.database().delete(MusicZoneRecommendTable.TABLE_NAME, "userid = ?",
                new String[]{String.valueOf(userId)});
    }
}
