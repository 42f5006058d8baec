package com.zaltatro.framework.database.upgrade.migration;

import android.content.Context;

import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * One change of the database's tables, known by a fixed id so that MigrationRunner runs it once, and
 * by the database version it belongs to (runners run migrations in the order of their versions).
 */
public abstract class TableMigration {
    private final String id;
    private final int version;

    protected TableMigration(String id, int version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    /** Makes the change. */
    public abstract void execute(Context context, DatabaseWrapper database);
}
