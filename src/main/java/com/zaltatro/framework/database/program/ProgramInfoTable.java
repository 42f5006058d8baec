/*
 * Holds the URIs for program_info_list and the migration that creates that table.
 */
package com.zaltatro.framework.database.program;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class ProgramInfoTable implements BaseColumns, DatabaseContract {
    public static final String providerName = DatabaseProvider.class.getName();
    public static final Uri infoListUri = Uri.parse("content://" + authority + "/program_info_list");
    /**
     * openInfoUri and endInfoUri use separate /open and /end paths under the authority, each
     * followed by the provider class name. The two *ItemUri constants below start from the
     * contract's altBaseUri and itemBaseUri instead.
     */
    public static final Uri openInfoUri = Uri.withAppendedPath(Uri.parse("content://" + authority + "/open"), providerName);
    public static final Uri endInfoUri = Uri.withAppendedPath(Uri.parse("content://" + authority + "/end"), providerName);
    public static final Uri infoListItemUri = Uri.withAppendedPath(infoListUri, providerName);
    public static final Uri openInfoItemUri = Uri.withAppendedPath(DatabaseContract.altBaseUri, providerName);
    public static final Uri endInfoItemUri = Uri.withAppendedPath(DatabaseContract.itemBaseUri, providerName);

    public static final TableMigration createTableMigration(int version) {
        // The statement uses IF NOT EXISTS, so it is harmless on a database that already has the
        // table. lastmotifytime is INTEGER while publishtime is TEXT, so publishtime sorts as text
        // rather than as a number.
        return new CreateTableMigration("b14e1b8f-81c4-11e9-acf7-e0d55e1f52d0", version, Collections.singletonList("CREATE TABLE IF NOT EXISTS program_info_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,pro_albumid INTEGER,pro_albumname TEXT,pro_albumicon TEXT,pro_albumartist TEXT,total INTEGER,special_tag INTEGER,lastmotifytime INTEGER,publishtime TEXT);"));
    }
}
