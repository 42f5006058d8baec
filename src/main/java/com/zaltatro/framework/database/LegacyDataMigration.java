package com.zaltatro.framework.database;

import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * The data step of the v1/v2 to v5 upgrade of ShoujiKugouMusic.db: once kugou_playlist_songs has its
 * m4a_size column, each playlist song takes the m4a size of its song in kugou_songs.
 */
public class LegacyDataMigration {
    public static void migrate(DatabaseWrapper db) {
        db.execSQL("UPDATE kugou_playlist_songs SET m4a_size = (SELECT s.m4a_size FROM kugou_songs s"
                + " WHERE s._id = kugou_playlist_songs.songid) WHERE m4a_size IS NULL");
    }
}
