package com.zaltatro.android.app.personalfm.data.local;

import android.database.Cursor;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingModel.RecommendSettingRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.PersonalFmSettingSongTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs the current user picked as the personal FM's recommendation source, as
 * RecommendSettingStore keeps them (table personal_fm_setting_song_after_896).
 */
public class PersonalFmStore {

    /** The picked songs, the latest first; empty when there are none. */
    public List<RecommendSettingRecord> getSongs() {
        List<RecommendSettingRecord> songs = new ArrayList<>();
        Cursor cursor = KGCommonApplication.getContext().getContentResolver().query(PersonalFmSettingSongTable.CONTENT_URI,
                new String[]{"song_hash", "song_name", "add_time", "from_type", "mark"},
                "user_id = ?", new String[]{String.valueOf(UserPrefs.getValidUserId())}, "add_time DESC");
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                RecommendSettingRecord record = new RecommendSettingRecord();
                record.setSongHash(cursor.getString(0));
                record.setSongName(cursor.getString(1));
                record.setTime(cursor.getLong(2));
                record.setType(cursor.getInt(3));
                record.setStatus(cursor.getInt(4));
                songs.add(record);
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}
