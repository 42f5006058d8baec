package com.zaltatro.framework.database;

import android.content.Context;

import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * Helper for kugou_music_phone_v6.db, the database that the v4 and v5 files are copied into before
 * the v6 file is copied into v7 (DatabaseProvider.migrate and upgradeV6ToV7). onDbCreate builds its
 * tables on any database, so the provider also runs it on the old files before copying; an older
 * file that is opened gets its missing tables the same way.
 */
public class DatabaseHelperV6 extends DatabaseAccessor {

    public DatabaseHelperV6(Context context) {
        this(context, "kugou_music_phone_v6.db");
    }

    protected DatabaseHelperV6(Context context, String name) {
        super(context, name, null, 6, SqlMonitor.getDefault());
    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        onDbCreate(db);
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        onDbCreate(db);
    }

    /** The v6 tables, each created unless it exists. */
    protected void onDbCreate(DatabaseWrapper db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_songs (_id INTEGER PRIMARY KEY,sid INTEGER,type INTEGER,display_name TEXT,trackName TEXT,albumName TEXT,album_id INTEGER,track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,size INTEGER,m4a_size INTEGER,m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,duration INTEGER,hashValue TEXT,m4aUrl TEXT,mvHashvalue TEXT,mvtrack INTEGER,mvtype INTEGER,mv_match_time INTEGER,bitrate INTEGER,extName TEXT,filePath TEXT,parentPath TEXT,error INTEGER,netType INTEGER,playCount INTEGER,mime_type TEXT,alphabet CHAR(1),is_delete BOOLEAN,add_date INTEGER,mix_id INTEGER DEFAULT 0,modified_date INTEGER,sorted_index FLOAT,file_pinyin_name TEXT,file_pinyin_name_simple TEXT,file_digit_name TEXT,file_digit_name_simple TEXT,quality INTEGER DEFAULT -1,sq_hash TEXT,sq_size INTEGER,accompaniment_hash TEXT,accompaniment_time INTEGER,accompaniment_id INTEGER DEFAULT 0,author_id INTEGER,flag INTEGER, rcflag INTEGER DEFAULT 1,icon TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlists (_id INTEGER PRIMARY KEY,global_id TEXT,owner_global_id TEXT,multi_periods INTEGER,name TEXT CHECK( name != '' ),type INTEGER,create_type INTEGER,list_id INTEGER DEFAULT 0,weight INTEGER,version INTEGER,add_date INTEGER,modified_date INTEGER,status INTEGER DEFAULT 0, userAccount TEXT,list_type INTEGER DEFAULT 0,list_create_userid TEXT,list_create_listid TEXT,list_create_username TEXT,list_ico TEXT,list_tags TEXT,list_intro TEXT,list_create_version INTEGER,list_create_source INTEGER DEFAULT 1,list_special_id INTEGER DEFAULT 0,list_album_id INTEGER DEFAULT 0,origin_red_dot TEXT,local_red_dot TEXT,is_update_music_lib INTEGER DEFAULT 1,is_private INTEGER DEFAULT 0,is_edit INTEGER DEFAULT 0,is_drop INTEGER DEFAULT 0,is_delete INTEGER DEFAULT 0,num_of_songs INTEGER DEFAULT -1,post_state INTEGER DEFAULT 1,pub_type INTEGER DEFAULT 0,is_custom_pic INTEGER DEFAULT 0,is_featured INTEGER DEFAULT 0,list_create_time INTEGER,list_fav_version INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_channellists (_id INTEGER PRIMARY KEY,fmid INTEGER,fmname TEXT CHECK( fmname != '' ),classid INTEGER,classname TEXT CHECK( classname != '' ),history INTEGER,fmtype INTEGER,isnew TEXT CHECK( isnew != '' ),imageurl TEXT CHECK( imageurl != '' ),bannerurl TEXT ,offset TEXT CHECK( offset != '' ),fmorder INTEGER,hashvalue CHAR(32),m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,m4aurl TEXT,displayname CHAR(256),trackname CHAR(256),artistname CHAR(100),extname CHAR(10),duration INTEGER,bitrate INTEGER,value1 TEXT CHECK( value1 != '' ),value2 TEXT CHECK( value2 != '' ),value3 TEXT CHECK( value3 != '' ),add_date INTEGER,modified_date INTEGER,parentId TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_play_record (_id INTEGER PRIMARY KEY,audioid INTEGER,type INTEGER,position INTEGER,duration INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_songs (_id INTEGER PRIMARY KEY,sid INTEGER,type INTEGER,display_name TEXT,trackName TEXT,albumName TEXT,album_id INTEGER,track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,size INTEGER,m4a_size INTEGER,m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,duration INTEGER,hashValue TEXT,m4aUrl TEXT,mvHashvalue TEXT,mvtrack INTEGER,mvtype INTEGER,bitrate INTEGER,extName TEXT,filePath TEXT,parentPath TEXT,error INTEGER,netType INTEGER,playCount INTEGER,mime_type TEXT,alphabet CHAR(1),is_delete BOOLEAN,playlistid INTEGER,songid INTEGER,fileid INTEGER,playorder INTEGER,add_date INTEGER,modified_date INTEGER,file_pinyin_name TEXT,file_pinyin_name_simple TEXT,file_digit_name TEXT,file_digit_name_simple TEXT,downloadStatus INTEGER DEFAULT -1,quality INTEGER DEFAULT -1,sq_hash TEXT,sq_size INTEGER );");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_lyr_offsets (_id INTEGER PRIMARY KEY,path TEXT,offset INTEGER,ext1 TEXT,ext2 TEXT,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_download (_id INTEGER PRIMARY KEY,key TEXT,filePath TEXT,songHashValue TEXT,fileName TEXT,fileSize INTEGER,haveRead INTEGER,mimeType TEXT,state INTEGER,classid INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT,add_date INTEGER,modified_date INTEGER,countOff INTEGER DEFAULT 0 );");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_mv_download (_id INTEGER PRIMARY KEY,fileName TEXT,filePath TEXT,mvHash TEXT,singer TEXT,mvIntro TEXT,mvBitrate INTEGER,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_operate (_id INTEGER PRIMARY KEY,type INTEGER,songId INTEGER,localListId INTEGER,serverListId INTEGER,playlistName TEXT,hashValue TEXT,duration INTEGER,size INTEGER,weight INTEGER,bitrate INTEGER,displayName TEXT,extname TEXT,fileID INTEGER,listVersion INTEGER,add_date INTEGER,modified_date INTEGER,useraccount TEXT,status INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_alarms (_id INTEGER PRIMARY KEY,hour INTEGER,minutes INTEGER,days_of_week INTEGER,alarm_time INTEGER,enabled INTEGER,vibrate INTEGER,message TEXT,alert TEXT,times INTEGER,interval INTEGER,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_artist_follow (_id INTEGER PRIMARY KEY,artist_name TEXT,artist_id INTEGER,artist_img_url TEXT,artist_song_count INTEGER,artist_mv_count INTEGER,artist_album_count INTEGER,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_application_focus_portion (_id INTEGER PRIMARY KEY,_type INTEGER,visibility INTEGER,play_status INTEGER,_from TEXT,is_next INTEGER,elapse_time INTEGER,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_full_screen_avatar (_id INTEGER PRIMARY KEY,artist_name TEXT,author_id INTEGER DEFAULT 0,show_mode INTEGER,small_avatar_lastDown INTEGER,small_avatar_url TEXT,avatar_down_num INTEGER,last_download_time INTEGER,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kugou_songs_filepath_hashvalue ON kugou_songs ( filePath, hashValue, sorted_index );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_playlist_songs_filepath_hashvalue ON kugou_playlist_songs ( filePath, hashValue );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_playlist_songs_songid_playlistid ON kugou_playlist_songs ( songid, playlistid );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_lyroffset_path ON kugou_lyr_offsets ( path );");
    }
}
