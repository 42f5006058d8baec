package com.zaltatro.framework.database.upgrade.migration;

import android.content.Context;

import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/** Runs its statements (CREATE TABLE IF NOT EXISTS and the like) in order. */
public class CreateTableMigration extends TableMigration {
    private final List<String> statements;

    public CreateTableMigration(String id, int version, List<String> statements) {
        super(id, version);
        this.statements = new ArrayList<String>(statements);
    }

    @Override
    public void execute(Context context, DatabaseWrapper database) {
        for (String sql : statements) {
            database.execSQL(sql);
        }
    }
}
