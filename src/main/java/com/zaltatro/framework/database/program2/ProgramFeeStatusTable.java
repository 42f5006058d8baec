/*
 * Defines the content URIs for the program_fee_status table and its create-table migration, which
 * the fee DAO uses for purchase records.
 */
package com.zaltatro.framework.database.program2;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public class ProgramFeeStatusTable implements BaseColumns, DatabaseContract {

    /**
     * The provider class name is appended as the last path segment of each URI below.
     */
    public static final String tablePath = DatabaseProvider.class.getName();

    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY + "/program_fee_status");
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, tablePath);
    /**
     * The DAO reads through this URI in the queries that pass a full select statement.
     */
    public static final Uri secondaryUri = Uri.withAppendedPath(secondaryBaseUri, tablePath);

    public static final TableMigration createTable(int version) {
        // The migration carries a fixed identifier and the caller's version; IF NOT EXISTS leaves
        // an existing table untouched.
        return new CreateTableMigration("e226aaa1-bf29-11e9-b44b-e0d55e1f52d0", version, Collections.singletonList("CREATE TABLE IF NOT EXISTS "
            + "program_fee_status ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "book_id INTEGER,"
            + "mix_id INTEGER,"
            + "user_id INTEGER,"
            + "fee_type INTEGER"
            + ");"));
    }

}
