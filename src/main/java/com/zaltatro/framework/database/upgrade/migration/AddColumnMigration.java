package com.zaltatro.framework.database.upgrade.migration;

import android.content.Context;

import com.zaltatro.framework.database.upgrade.ColumnUtils;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/** Adds a column with its ALTER TABLE statement, unless the table has it already. */
public class AddColumnMigration extends TableMigration {
    private final String table;
    private final String column;
    private final String sql;

    public AddColumnMigration(String id, int version, String table, String column, String sql) {
        super(id, version);
        this.table = table;
        this.column = column;
        this.sql = sql;
    }

    @Override
    public void execute(Context context, DatabaseWrapper database) {
        if (!ColumnUtils.hasColumn(database, table, column)) {
            database.execSQL(sql);
        }
    }
}
