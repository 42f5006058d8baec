/*
 * Defines the version-5 SQLite schema of a DatabaseAccessor subclass and upgrades older databases
 * to it. On first creation, onCreate builds every table with its full column set. It also adds two
 * delete triggers that keep the playlist-song join rows consistent, adds four indexes and seeds
 * three playlists whose names come from string resources. On upgrade, cumulative steps keyed on
 * the old version add columns and run data migrations. Each column addition first probes the table
 * through columnExists, so a step can run again on a partly upgraded database. Downgrades make no
 * schema change.
 */
package com.zaltatro.framework.database.old;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.database.LegacyDataMigration;
import com.zaltatro.framework.database.SqlMonitor;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class DatabaseHelperV4 extends DatabaseAccessor {
    /**
     * Kept only so onCreate can resolve the localized names of the seeded playlists.
     */
    private Context context;

    public DatabaseHelperV4(Context context) {
        // Version 5 is the target that onUpgrade's last step (oldVersion < 5) brings older
        // databases to, so raising this number needs a matching new step there.
        super(context, "ShoujiKugouMusic.db", null, 5, SqlMonitor.getDefault());
        this.context = context;
    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        // The songs table is created with every column that the upgrade helpers add, including the
        // pinyin, digit, m4a and 320 columns and mv_match_time, so a fresh database needs no
        // upgrade step.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_songs (_id INTEGER PRIMARY KEY,sid INTEGER,type INTEGER,display_name TEXT,trackName TEXT,albumName TEXT,album_id INTEGER,track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,size INTEGER,m4a_size INTEGER,m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,duration INTEGER,hashValue TEXT,m4aUrl TEXT,mvHashvalue TEXT,mvtrack INTEGER,mvtype INTEGER,mv_match_time INTEGER,bitrate INTEGER,extName TEXT,filePath TEXT,parentPath TEXT,error INTEGER,netType INTEGER,playCount INTEGER,mime_type TEXT,alphabet CHAR(1),is_delete BOOLEAN,add_date INTEGER,mix_id INTEGER DEFAULT 0,modified_date INTEGER,sorted_index FLOAT,file_pinyin_name TEXT,file_pinyin_name_simple TEXT,file_digit_name TEXT,file_digit_name_simple TEXT,quality INTEGER DEFAULT -1,sq_hash TEXT,sq_size INTEGER,accompaniment_hash TEXT,accompaniment_time INTEGER,accompaniment_id INTEGER DEFAULT 0,author_id INTEGER,flag INTEGER, rcflag INTEGER DEFAULT 1,icon TEXT);");
        // The CHECK on name rejects an empty string, so every seeded or inserted playlist name
        // must be non-empty or the insert fails the constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlists (_id INTEGER PRIMARY KEY,global_id TEXT,owner_global_id TEXT,multi_periods INTEGER,name TEXT CHECK( name != '' ),type INTEGER,create_type INTEGER,list_id INTEGER DEFAULT 0,weight INTEGER,version INTEGER,add_date INTEGER,modified_date INTEGER,status INTEGER DEFAULT 0, userAccount TEXT,list_type INTEGER DEFAULT 0,list_create_userid TEXT,list_create_listid TEXT,list_create_username TEXT,list_ico TEXT,list_tags TEXT,list_intro TEXT,list_create_version INTEGER,list_create_source INTEGER DEFAULT 1,list_special_id INTEGER DEFAULT 0,list_album_id INTEGER DEFAULT 0,origin_red_dot TEXT,local_red_dot TEXT,is_update_music_lib INTEGER DEFAULT 1,is_private INTEGER DEFAULT 0,is_edit INTEGER DEFAULT 0,is_drop INTEGER DEFAULT 0,is_delete INTEGER DEFAULT 0,num_of_songs INTEGER DEFAULT -1,post_state INTEGER DEFAULT 1,pub_type INTEGER DEFAULT 0,is_custom_pic INTEGER DEFAULT 0,is_featured INTEGER DEFAULT 0,list_create_time INTEGER,list_fav_version INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_channellists (_id INTEGER PRIMARY KEY,fmid INTEGER,fmname TEXT CHECK( fmname != '' ),classid INTEGER,classname TEXT CHECK( classname != '' ),history INTEGER,fmtype INTEGER,isnew TEXT CHECK( isnew != '' ),imageurl TEXT CHECK( imageurl != '' ),bannerurl TEXT ,offset TEXT CHECK( offset != '' ),fmorder INTEGER,hashvalue CHAR(32),m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,m4aurl TEXT,displayname CHAR(256),trackname CHAR(256),artistname CHAR(100),extname CHAR(10),duration INTEGER,bitrate INTEGER,value1 TEXT CHECK( value1 != '' ),value2 TEXT CHECK( value2 != '' ),value3 TEXT CHECK( value3 != '' ),add_date INTEGER,modified_date INTEGER,parentId TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_play_record (_id INTEGER PRIMARY KEY,audioid INTEGER,type INTEGER,position INTEGER,duration INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_songs (_id INTEGER PRIMARY KEY,sid INTEGER,type INTEGER,display_name TEXT,trackName TEXT,albumName TEXT,album_id INTEGER,track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,size INTEGER,m4a_size INTEGER,m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,duration INTEGER,hashValue TEXT,m4aUrl TEXT,mvHashvalue TEXT,mvtrack INTEGER,mvtype INTEGER,bitrate INTEGER,extName TEXT,filePath TEXT,parentPath TEXT,error INTEGER,netType INTEGER,playCount INTEGER,mime_type TEXT,alphabet CHAR(1),is_delete BOOLEAN,playlistid INTEGER,songid INTEGER,fileid INTEGER,playorder INTEGER,add_date INTEGER,modified_date INTEGER,file_pinyin_name TEXT,file_pinyin_name_simple TEXT,file_digit_name TEXT,file_digit_name_simple TEXT,downloadStatus INTEGER DEFAULT -1,quality INTEGER DEFAULT -1,sq_hash TEXT,sq_size INTEGER );");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_lyr_offsets (_id INTEGER PRIMARY KEY,path TEXT,offset INTEGER,ext1 TEXT,ext2 TEXT,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_download (_id INTEGER PRIMARY KEY,key TEXT,filePath TEXT,songHashValue TEXT,fileName TEXT,fileSize INTEGER,haveRead INTEGER,mimeType TEXT,state INTEGER,classid INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT,add_date INTEGER,modified_date INTEGER,countOff INTEGER DEFAULT 0 );");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_mv_download (_id INTEGER PRIMARY KEY,fileName TEXT,filePath TEXT,mvHash TEXT,singer TEXT,mvIntro TEXT,mvBitrate INTEGER,add_date INTEGER,modified_date INTEGER);");
        // Deleting a songs row with _id 7 removes every playlist-song row whose songid is 7; the
        // next trigger does the same by playlistid. Unlike the tables, the triggers lack IF NOT
        // EXISTS, so this method expects them to be absent.
        db.execSQL("CREATE TRIGGER kgsong_delete DELETE ON kugou_songs BEGIN DELETE from kugou_playlist_songs where songid=old._id;END;");
        db.execSQL("CREATE TRIGGER kgplaylist_delete DELETE ON kugou_playlists BEGIN DELETE from kugou_playlist_songs where playlistid=old._id;END;");
        // filePath is the leading column of both path/hash indexes, so they serve lookups filtered
        // by filePath, optionally narrowed by hashValue.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kugou_songs_filepath_hashvalue ON kugou_songs ( filePath, hashValue, sorted_index );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_playlist_songs_filepath_hashvalue ON kugou_playlist_songs ( filePath, hashValue );");
        // With songid leading, this index serves the songid lookup that the song-delete trigger
        // performs.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_playlist_songs_songid_playlistid ON kugou_playlist_songs ( songid, playlistid );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_lyroffset_path ON kugou_lyr_offsets ( path );");
        // Each ContentValues is sized for the five columns put into it below.
        ContentValues[] values = new ContentValues[]{
                new ContentValues(5),
                new ContentValues(5),
                new ContentValues(5)
        };
        // All three seeded playlists use type 1 and create_type 1. The two timestamps come from
        // separate clock reads, so they can differ by a millisecond.
        values[0].put("name", this.context.getString(R.string.navigation_my_fav));
        values[0].put("type", Integer.valueOf(1));
        values[0].put("create_type", Integer.valueOf(1));
        values[0].put("add_date", Long.valueOf(System.currentTimeMillis()));
        values[0].put("modified_date", Long.valueOf(System.currentTimeMillis()));
        values[1].put("name", this.context.getString(R.string.menu_recent));
        values[1].put("type", Integer.valueOf(1));
        values[1].put("create_type", Integer.valueOf(1));
        values[1].put("add_date", Long.valueOf(System.currentTimeMillis()));
        values[1].put("modified_date", Long.valueOf(System.currentTimeMillis()));
        values[2].put("name", this.context.getString(R.string.netlisten_playlist_name));
        values[2].put("type", Integer.valueOf(1));
        values[2].put("create_type", Integer.valueOf(1));
        values[2].put("add_date", Long.valueOf(System.currentTimeMillis()));
        values[2].put("modified_date", Long.valueOf(System.currentTimeMillis()));
        // "name" is passed as the null-column hack, and the three rows are inserted in this fixed
        // order: favourites, recent, then the net-listen list.
        db.insert("kugou_playlists", "name", values[0]);
        db.insert("kugou_playlists", "name", values[1]);
        db.insert("kugou_playlists", "name", values[2]);
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        // Any failure skips the remaining steps, is logged and rethrown, so the upgrade does not
        // complete.
        try {
            // The steps are cumulative. Old version 2 runs all three blocks, 3 runs the last two
            // and 4 runs only addHashColumns. The pinyin and m4a-size columns are added only when
            // coming from version 1 or 2.
            if (oldVersion == 1 || oldVersion == 2) {
                addPinyinNameColumns(db);
                addM4aSizeColumn(db);
                // Runs after the pinyin and m4a-size columns of this block have been added.
                LegacyDataMigration.migrate(db);
            }
            if (oldVersion < 4) {
                addDigitNameColumns(db);
                // Runs after the digit-name columns have been added in the line above.
                KGSongDao.migrate(db);
            }

            if(oldVersion < 5) {
                addHashColumns(db);
            }

        } catch (Exception e) {
            DebugLog.e(e);
            throw new RuntimeException(e);
        }

    }

    /**
     * The empty body means opening with a lower version than the one stored leaves the schema as
     * it is.
     */
    @Override
    @SuppressLint("Override")
    public void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the two digit-name columns to both the songs and playlist-songs tables, skipping any
     * column already present.
     */
    private void addDigitNameColumns(DatabaseWrapper db) {
        if (!columnExists(db, "kugou_songs", "file_digit_name")) {
            db.execSQL("ALTER TABLE kugou_songs ADD file_digit_name TEXT");
        }
        if (!columnExists(db, "kugou_songs", "file_digit_name_simple")) {
            db.execSQL("ALTER TABLE kugou_songs ADD file_digit_name_simple TEXT");
        }
        if (!columnExists(db, "kugou_playlist_songs", "file_digit_name")) {
            db.execSQL("ALTER TABLE kugou_playlist_songs ADD file_digit_name TEXT");
        }
        if (!columnExists(db, "kugou_playlist_songs", "file_digit_name_simple")) {
            db.execSQL("ALTER TABLE kugou_playlist_songs ADD file_digit_name_simple TEXT");
        }
    }

    /**
     * Adds the two pinyin-name columns to both the songs and playlist-songs tables. Each ALTER is
     * guarded, so a rerun adds only what is missing.
     */
    private void addPinyinNameColumns(DatabaseWrapper db) {
        if (!columnExists(db, "kugou_songs", "file_pinyin_name")) {
            db.execSQL("ALTER TABLE kugou_songs ADD file_pinyin_name TEXT");
        }
        if (!columnExists(db, "kugou_songs", "file_pinyin_name_simple")) {
            db.execSQL("ALTER TABLE kugou_songs ADD file_pinyin_name_simple TEXT");
        }
        if (!columnExists(db, "kugou_playlist_songs", "file_pinyin_name")) {
            db.execSQL("ALTER TABLE kugou_playlist_songs ADD file_pinyin_name TEXT");
        }
        if (!columnExists(db, "kugou_playlist_songs", "file_pinyin_name_simple")) {
            db.execSQL("ALTER TABLE kugou_playlist_songs ADD file_pinyin_name_simple TEXT");
        }
    }

    /**
     * Only the playlist-songs table gets m4a_size here; the songs table already has it from
     * creation.
     */
    private void addM4aSizeColumn(DatabaseWrapper db) {
        if (!columnExists(db, "kugou_playlist_songs", "m4a_size")) {
            db.execSQL("ALTER TABLE kugou_playlist_songs ADD m4a_size INTEGER");
        }
    }

    /**
     * Adds mv_match_time to songs only. The m4a_hash, hash_320 and size_320 columns go to songs,
     * playlist-songs and channel lists alike, each one guarded by its own existence probe.
     */
    private void addHashColumns(DatabaseWrapper db) {

        if(!columnExists(db, "kugou_songs", "mv_match_time")) {
            db.execSQL("ALTER TABLE kugou_songs ADD mv_match_time INTEGER");
        }

        if(!columnExists(db, "kugou_songs", "m4a_hash")) {
            db.execSQL("ALTER TABLE kugou_songs ADD m4a_hash TEXT");
        }

        if(!columnExists(db, "kugou_songs", "hash_320")) {
            db.execSQL("ALTER TABLE kugou_songs ADD hash_320 TEXT");
        }

        if(!columnExists(db, "kugou_songs", "size_320")) {
            db.execSQL("ALTER TABLE kugou_songs ADD size_320 INTEGER");
        }

        if(!columnExists(db, "kugou_playlist_songs", "m4a_hash")) {
            db.execSQL("ALTER TABLE kugou_playlist_songs ADD m4a_hash TEXT");
        }

        if(!columnExists(db, "kugou_playlist_songs", "hash_320")) {
            db.execSQL("ALTER TABLE kugou_playlist_songs ADD hash_320 TEXT");
        }

        if(!columnExists(db, "kugou_playlist_songs", "size_320")) {
            db.execSQL("ALTER TABLE kugou_playlist_songs ADD size_320 INTEGER");
        }

        if(!columnExists(db, "kugou_channellists", "m4a_hash")) {
            db.execSQL("ALTER TABLE kugou_channellists ADD m4a_hash TEXT");
        }

        if(!columnExists(db, "kugou_channellists", "hash_320")) {
            db.execSQL("ALTER TABLE kugou_channellists ADD hash_320 TEXT");
        }

        if(!columnExists(db, "kugou_channellists", "size_320")) {
            db.execSQL("ALTER TABLE kugou_channellists ADD size_320 INTEGER");
        }

    }

    /**
     * Detects a column by reading the result-column names of a SELECT * on the table, without
     * stepping through rows. getColumnIndex returns -1 when the name is absent.
     */
    private static boolean columnExists(DatabaseWrapper db, String tableName, String columnName) {
        String sql = "SELECT * from " + tableName;
        Cursor dummy = null;
        try {
            dummy = db.rawQuery(sql, null);
            // A null cursor counts as "column absent", so the caller goes on to attempt the ALTER.
            if (dummy == null || dummy.getColumnIndex(columnName) < 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        } finally {
            // The probe cursor is closed on every path, including the early returns.
            if (dummy != null) {
                dummy.close();
            }
        }
    }
}
