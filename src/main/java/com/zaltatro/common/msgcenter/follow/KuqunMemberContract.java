/*
 * Declares content URIs for kuqun_member and the migration that creates the table with one row per
 * group and member pair.
 */
package com.zaltatro.common.msgcenter.follow;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.filemanager.FileContentProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Arrays;

public class KuqunMemberContract implements BaseColumns, DatabaseContract {
    public static final String pathSegment = FileContentProvider.class.getName();
    public static final Uri contentUri = Uri.parse("content://" + showIncomeTag + "/kuqun_member");
    public static final Uri contentUriDir = Uri.withAppendedPath(contentUri, pathSegment);

    /**
     * The table statement comes before the index statement that refers to it. UNIQUE(groupid,
     * memberid) lets a member appear only once per group. The name, nickname, imgurl, role and
     * status columns may be null. IF NOT EXISTS on both statements lets them run against a table
     * that already exists.
     */
    public static final TableMigration createTable(int version) {
        return new CreateTableMigration("28218772-349a-11e7-a24f-f48e38a6dce6",
                version,
                Arrays.asList("CREATE TABLE IF NOT EXISTS kuqun_member (" +
                                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "groupid INTEGER NOT NULL ," +
                                "memberid INTEGER NOT NULL ," +
                                "name TEXT ," +
                                "nickname TEXT ," +
                                "imgurl TEXT ," +
                                "role INTEGER ," +
                                "status INTEGER ," +
                                "UNIQUE(groupid, memberid));",
                        "CREATE INDEX IF NOT EXISTS idx_kuqun_mermber_groupid_memberid ON kuqun_member ( groupid,memberid);"
                ));
    }
}
