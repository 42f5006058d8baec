/*
 * Defines the shortvideored table. Its column name constants are package-visible so
 * ShortVideoRedDao can use them in ContentValues and raw SQL. The class also holds the table's
 * content URIs and a CreateTableMigration with its single CREATE statement.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class ShortVideoRedTable implements DatabaseContract, BaseColumns {

    // _id integer primary key autoincrement
    static final String ID = "_id";

    // vid text, 播放按钮红点内容
    static final String VID = "vid";

    // mixid long，播放按钮对应歌曲id
    static final String MIXID = "mixid";

    // userid long，用户id
    static final String USERID = "userid";

    /**
     * Used both as the URI path and inside the CREATE and raw SELECT statements, so renaming it
     * changes all of them together.
     */
    static final String TABLE_NAME = "shortvideored";

    public static final String PATH = MusicContract.class.getName();

    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);

    public static final Uri ALT_CONTENT_URI = Uri.withAppendedPath(ALT_AUTHORITY, PATH);

    /**
     * Built from the same constants, the statement reads CREATE TABLE IF NOT EXISTS shortvideored
     * (_id INTEGER PRIMARY KEY AUTOINCREMENT,vid TEXT,mixid INTEGER,userid INTEGER); and is passed
     * to CreateTableMigration as a one-element list.
     */
    public static final TableMigration createTable(int earliestVersion) {
        String uuid = "bb472ea1-ee8b-11e9-9e21-005056c00008";

        // @formatter:off
        String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + VID + " TEXT"
                + "," + MIXID + " INTEGER"
                + "," + USERID + " INTEGER"
                + ");";
        // @formatter:on

        return new CreateTableMigration(uuid, earliestVersion, Collections.singletonList(createSql));
    }
}
