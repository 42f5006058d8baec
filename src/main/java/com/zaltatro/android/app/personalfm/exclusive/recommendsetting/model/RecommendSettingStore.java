package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingModel.RecommendSettingRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.PersonalFmSettingSongTable;

/**
 * The songs the current user picked for the personal FM, one row each in the
 * personal_fm_setting_song_after_896 table, keyed by song hash (case ignored): where it was
 * picked from (from_type), when (add_time), its name and its status (mark).
 */
public class RecommendSettingStore {
    private static final String BY_USER = "user_id = ?";
    private static final String BY_USER_AND_HASH = "user_id = ? AND song_hash = ? COLLATE NOCASE";

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    private static String userId() {
        return String.valueOf(UserPrefs.getValidUserId());
    }

    /** Stores the record, replacing the one of the same song. */
    public static synchronized void add(RecommendSettingRecord record) {
        if (record == null || TextUtils.isEmpty(record.getHash())) {
            return;
        }
        remove(record.getHash());
        ContentValues values = new ContentValues();
        values.put("user_id", UserPrefs.getValidUserId());
        values.put("song_hash", record.getHash());
        values.put("song_name", record.getSongName());
        values.put("display_name", record.getSongName());
        values.put("add_time", record.getTime());
        values.put("from_type", record.getType());
        values.put("mark", record.getStatus());
        resolver().insert(PersonalFmSettingSongTable.CONTENT_URI, values);
    }

    public static synchronized void remove(String songHash) {
        if (TextUtils.isEmpty(songHash)) {
            return;
        }
        resolver().delete(PersonalFmSettingSongTable.CONTENT_URI, BY_USER_AND_HASH, new String[]{userId(), songHash});
    }

    /** The record of the song, or null when it is not stored. */
    public static synchronized RecommendSettingRecord find(String songHash) {
        if (TextUtils.isEmpty(songHash)) {
            return null;
        }
        Cursor cursor = resolver().query(PersonalFmSettingSongTable.CONTENT_URI,
                new String[]{"song_hash", "song_name", "add_time", "from_type", "mark"},
                BY_USER_AND_HASH, new String[]{userId(), songHash}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            RecommendSettingRecord record = new RecommendSettingRecord();
            record.setSongHash(cursor.getString(0));
            record.setSongName(cursor.getString(1));
            record.setTime(cursor.getLong(2));
            record.setType(cursor.getInt(3));
            record.setStatus(cursor.getInt(4));
            return record;
        } finally {
            cursor.close();
        }
    }

    /** Every picked song of the current user, the latest added first. */
    public static synchronized java.util.List<RecommendSettingRecord> getAll() {
        java.util.List<RecommendSettingRecord> records = new java.util.ArrayList<>();
        Cursor cursor = resolver().query(PersonalFmSettingSongTable.CONTENT_URI,
                new String[]{"song_hash", "song_name", "add_time", "from_type", "mark"},
                BY_USER, new String[]{userId()}, "add_time DESC");
        if (cursor == null) {
            return records;
        }
        try {
            while (cursor.moveToNext()) {
                RecommendSettingRecord record = new RecommendSettingRecord();
                record.setSongHash(cursor.getString(0));
                record.setSongName(cursor.getString(1));
                record.setTime(cursor.getLong(2));
                record.setType(cursor.getInt(3));
                record.setStatus(cursor.getInt(4));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public static synchronized int count() {
        Cursor cursor = resolver().query(PersonalFmSettingSongTable.CONTENT_URI, new String[]{"count(*)"},
                BY_USER, new String[]{userId()}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static int getSongCount() {
        return count();
    }

    /** Drops every picked song of the current user. */
    public static synchronized void clearAll() {
        resolver().delete(PersonalFmSettingSongTable.CONTENT_URI, BY_USER, new String[]{userId()});
    }

    public static void reset() {
        clearAll();
    }
}
