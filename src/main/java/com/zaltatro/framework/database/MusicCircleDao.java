package com.zaltatro.framework.database;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.Map;

/**
 * The stored music zone items (the musiczone table): the collect state of an item, and the
 * follow state of the users whose items the follow list (musiczone_recommend) keeps.
 */
public class MusicCircleDao {

    private static final Gson GSON = new Gson();

    static DatabaseWrapper database() {
        return DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase();
    }

    /** Writes the item's collect state (as JSON, the stat column) on the stored item of the user. */
    public static int updateCollectStat(long userId, long musicZoneId, MusicZoneVariableBean stat) {
        return updateStat(MusicZoneTable.TABLE_NAME, userId, musicZoneId, stat);
    }

    static int updateStat(String table, long userId, long musicZoneId, MusicZoneVariableBean stat) {
        ContentValues values = new ContentValues();
        values.put("stat", stat == null ? null : GSON.toJson(stat));
        return database().update(table, values, "userid = ? AND fileid = ?",
                new String[]{String.valueOf(userId), String.valueOf(musicZoneId)});
    }

    /** Writes each user's follow state (user id to state) on the stored items of that user. */
    public static void saveFollowStatus(Map<Long, Integer> followStatus) {
        if (followStatus == null || followStatus.isEmpty()) {
            return;
        }
        DatabaseWrapper db = database();
        db.beginTransaction();
        try {
            for (Map.Entry<Long, Integer> entry : followStatus.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("follow_type", entry.getValue());
                db.update(MusicZoneRecommendTable.TABLE_NAME, values, "userid = ?",
                        new String[]{String.valueOf(entry.getKey())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
