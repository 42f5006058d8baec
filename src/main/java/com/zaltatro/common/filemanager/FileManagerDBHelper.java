package com.zaltatro.common.filemanager;

import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * Creates the file manager's tables in the main database: file (one row per song file, known by
 * its file hash and path), file_downloading (the download state of a file by its key) and
 * file_holder (who keeps a file: offline lists, downloads) and file_exteninfo (extra information
 * kept for a file).
 */
public class FileManagerDBHelper {
    public static void createTables(DatabaseWrapper db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS file (_id INTEGER PRIMARY KEY AUTOINCREMENT,musichash TEXT COLLATE NOCASE,"
                + "filehash TEXT COLLATE NOCASE,fileuserkey TEXT,filepath TEXT,parentpath TEXT,extname TEXT,filesize INTEGER,"
                + "qualitytype INTEGER,bitrate INTEGER,duration INTEGER,musicname TEXT,singer TEXT,songname TEXT,albumname TEXT,"
                + "downloadurl TEXT,file_pinying_name TEXT,file_pinying_name_simple TEXT,file_digit_name TEXT,"
                + "file_digit_name_simple TEXT,mix_id INTEGER DEFAULT 0,addtime INTEGER,lastmodified INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS file_downloading (_id INTEGER PRIMARY KEY AUTOINCREMENT,filekey TEXT,"
                + "musichash TEXT COLLATE NOCASE,filehash TEXT COLLATE NOCASE,fileid INTEGER,downloadstate INTEGER DEFAULT 0,"
                + "temppath TEXT,filesize INTEGER,downloadsize INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS file_holder (_id INTEGER PRIMARY KEY AUTOINCREMENT,fileid INTEGER,"
                + "holdertype INTEGER,holdername TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS file_exteninfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,fileid INTEGER UNIQUE,"
                + "extinfo TEXT);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_file_filehash ON file ( filehash );");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_file_holder_fileid ON file_holder ( fileid );");
    }
}
