package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PersonalRecommendEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Reads and writes the listening events kept for recommendations in the personalrecommend table. */
public class PersonalRecommendDao {
    private static final String TAG = "PersonalRecommendDao";

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    /** Inserts the records and returns how many rows were written. */
    public static int insert(List<PersonalRecommendEntity> records) {
        if (records == null || records.isEmpty()) {
            return 0;
        }
        ContentValues[] rows = new ContentValues[records.size()];
        for (int i = 0; i < rows.length; i++) {
            PersonalRecommendEntity r = records.get(i);
            ContentValues values = new ContentValues();
            values.put("user_id", r.getUserId());
            values.put("addtime", r.getAddTime());
            values.put("eventsourceint", r.getEventSourceInt());
            values.put("eventsourcestring", r.getEventSourceString());
            values.put("eventtype", r.getEventType());
            values.put("sid", r.getSid());
            values.put("mix_id", r.getMixId());
            values.put("hashValue", r.getHashValue());
            values.put("uploadType", r.getUploadType());
            rows[i] = values;
        }
        try {
            return resolver().bulkInsert(PersonalRecommendTable.CONTENT_URI, rows);
        } catch (Exception e) {
            DebugLog.e(TAG, "insert: " + e);
            return 0;
        }
    }

    /** The hashes of the current user's events of the last 30 days. */
    public static Set<String> getRecentHashes() {
        Set<String> hashes = new HashSet<>();
        for (PersonalRecommendEntity r : query("user_id = ? AND addtime > ?",
                new String[]{String.valueOf(UserPrefs.getValidUserId()),
                        String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30))})) {
            hashes.add(r.getHashValue());
        }
        return hashes;
    }

    /** Every event of the current user, newest first. */
    public static List<PersonalRecommendEntity> getHistory() {
        return query("user_id = ?", new String[]{String.valueOf(UserPrefs.getValidUserId())});
    }

    /** The current user's events of the given type from the last {@code days} days. */
    public static List<PersonalRecommendEntity> getRecordsInDays(int days, int eventType) {
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        return query("user_id = ? AND eventtype = ? AND addtime > ?",
                new String[]{String.valueOf(UserPrefs.getValidUserId()), String.valueOf(eventType), String.valueOf(since)});
    }

    /** The current user's events of the songs with these hashes (the songs a list filtered out). */
    public static List<PersonalRecommendEntity> findByHashes(Set<String> hashes) {
        if (hashes == null || hashes.isEmpty()) {
            return new ArrayList<>();
        }
        return query(hashSelection(hashes), hashArgs(hashes));
    }

    /** Deletes the current user's events of the songs with these hashes; returns how many went. */
    public static int removeByHashes(Set<String> hashes) {
        if (hashes == null || hashes.isEmpty()) {
            return 0;
        }
        try {
            return resolver().delete(PersonalRecommendTable.CONTENT_URI, hashSelection(hashes), hashArgs(hashes));
        } catch (Exception e) {
            DebugLog.e(TAG, "removeByHashes: " + e);
            return 0;
        }
    }

    private static String hashSelection(Set<String> hashes) {
        StringBuilder sb = new StringBuilder("user_id = ? AND hashValue IN (");
        for (int i = 0; i < hashes.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(')').toString();
    }

    private static String[] hashArgs(Set<String> hashes) {
        String[] args = new String[hashes.size() + 1];
        args[0] = String.valueOf(UserPrefs.getValidUserId());
        int i = 1;
        for (String hash : hashes) {
            args[i++] = hash;
        }
        return args;
    }

    private static List<PersonalRecommendEntity> query(String selection, String[] args) {
        List<PersonalRecommendEntity> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = resolver().query(PersonalRecommendTable.CONTENT_URI, null, selection, args, "addtime DESC");
            while (c != null && c.moveToNext()) {
                list.add(new PersonalRecommendEntity(c.getInt(c.getColumnIndex("_id")),
                        c.getLong(c.getColumnIndex("user_id")), c.getLong(c.getColumnIndex("addtime")),
                        c.getInt(c.getColumnIndex("eventsourceint")), c.getString(c.getColumnIndex("eventsourcestring")),
                        c.getInt(c.getColumnIndex("eventtype")), c.getLong(c.getColumnIndex("sid")),
                        c.getLong(c.getColumnIndex("mix_id")), c.getString(c.getColumnIndex("hashValue")),
                        c.getInt(c.getColumnIndex("uploadType"))));
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "query: " + e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return list;
    }
}
