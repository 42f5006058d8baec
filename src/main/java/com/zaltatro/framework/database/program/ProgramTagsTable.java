/*
 * Declares program_tags_info, which links an album id to the secondary tag chosen for it, along
 * with its content Uris, column names and creation migration. The schema does not make the album
 * id unique, so an album can have more than one row; ProgramTagDao reads the row with the lowest
 * _id first.
 */
package com.zaltatro.framework.database.program;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

/***
 * @desc  标签相关，用于记录用户采用的专辑二级标签
 *
 * _id                   INTEGER                          数据库自增标识
 * pro_albumid             LONG                               专辑id
 * pro_sec_tag_id        INTEGER                            二级标签id
 */
public class ProgramTagsTable implements BaseColumns, DatabaseContract {

    public static final String ownerClassName = DatabaseProvider.class.getName();
    public static final String TABLE_PROGRAM_TAGS_INFO = "program_tags_info";

    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PROGRAM_TAGS_INFO);
    /**
     * The table Uri is followed by the provider class name; every ProgramTagDao query, insert and
     * update uses this Uri.
     */
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, ownerClassName);
    public static final Uri joinUri = Uri.withAppendedPath(BASE_JOIN_URI, ownerClassName);

    public static final String PRO_ALBUMID = "pro_albumid";
    public static final String PRO_SEC_TAG_ID = "pro_sec_tag_id";

    public static final TableMigration createTable(int version) {
        // pro_sec_tag_id defaults to 0 when an insert omits it, and pro_albumid has no NOT NULL
        // constraint.
        return new CreateTableMigration("6e8b0811-edaa-11ea-abb5-e0d55e1f52d0", version,
                Collections.singletonList("CREATE TABLE IF NOT EXISTS " + TABLE_PROGRAM_TAGS_INFO + "" + " (" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        PRO_ALBUMID + " LONG," +
                        PRO_SEC_TAG_ID + " INTEGER DEFAULT 0" +
                        ");"));
    }

}
