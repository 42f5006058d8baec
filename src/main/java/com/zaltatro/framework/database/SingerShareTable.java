/*
 * Defines the singershare table: column name constants shared with SingerShareDao, content URIs
 * built from the DatabaseContract authorities, and a CreateTableMigration holding one CREATE
 * statement. SingerShareDao matches rows on singerid and type and filters them by addtime.
 */
package com.zaltatro.framework.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class SingerShareTable implements DatabaseContract, BaseColumns {

    // _id integer primary key autoincrement
    static final String ID = "_id";

    // singerid long，歌手id
    static final String SINGERID = "singerid";

    // userid long，用户id
    static final String USERID = "userid";

    // type int，分享类型
    static final String TYPE = "type";

    // addtime long，添加时间
    static final String ADD_TIME = "addtime";

    /**
     * Appears in BASE_URI, in the CREATE statement and in SingerShareDao's raw SELECT, so all
     * three change with it.
     */
    static final String TABLE_NAME = "singershare";

    public static final String PATH = MusicContract.class.getName();

    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, PATH);

    public static final Uri ALT_CONTENT_URI = Uri.withAppendedPath(ALT_AUTHORITY, PATH);

    /**
     * The statement comes out as CREATE TABLE IF NOT EXISTS singershare (_id INTEGER PRIMARY KEY
     * AUTOINCREMENT,singerid INTEGER,userid INTEGER,type INTEGER,addtime INTEGER); with no
     * defaults, so any column an insert leaves out is NULL. It is wrapped in a one-element list
     * for CreateTableMigration.
     */
    public static final TableMigration createTable(int earliestVersion) {
        String uuid = "38f59491-5ce7-11e9-8a8a-005056c00008";

        // @formatter:off
        // 歌手分享Table
        String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                + "," + SINGERID + " INTEGER"
                + "," + USERID + " INTEGER"
                + "," + TYPE + " INTEGER"
                + "," + ADD_TIME + " INTEGER"
                + ");";
        // @formatter:on

        return new CreateTableMigration(uuid, earliestVersion, Collections.singletonList(createSql));
    }
}
