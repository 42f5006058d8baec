package com.zaltatro.framework.database.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the migrations that a database has not run yet, in the order of their versions, and records
 * each one by its id in the database's "migrate" table (id, type, time). markAsExecuted records
 * migrations without running them; commit or the next execute writes those records.
 */
public class MigrationRunner {
    /** type of a record: the migration ran */
    public static final int TYPE_EXECUTED = 1;
    /** type of a record: the migration was marked as run without running */
    public static final int TYPE_MARKED = 2;

    private final List<TableMigration> operations = new ArrayList<TableMigration>();
    private final List<TableMigration> marked = new ArrayList<TableMigration>();

    public void addOperations(List<? extends TableMigration> migrations) {
        if (migrations != null) {
            operations.addAll(migrations);
        }
    }

    public void removeOperations(List<? extends TableMigration> migrations) {
        if (migrations != null) {
            operations.removeAll(migrations);
        }
    }

    public void markAsExecuted(List<? extends TableMigration> migrations) {
        if (migrations != null) {
            marked.addAll(migrations);
        }
    }

    /** Writes the records of the migrations marked as run. */
    public void commit(DatabaseWrapper db) {
        for (TableMigration migration : marked) {
            record(db, migration, TYPE_MARKED);
        }
        marked.clear();
    }

    /** Runs every operation not recorded yet; false when one of them failed (it stays unrecorded). */
    public boolean execute(Context context, DatabaseWrapper db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS migrate(id VARCHAR(128) PRIMARY KEY, type INTEGER, time INTEGER);");
        commit(db);
        Set<String> done = executedIds(db);
        List<TableMigration> pending = new ArrayList<TableMigration>(operations);
        Collections.sort(pending, new Comparator<TableMigration>() {
            @Override
            public int compare(TableMigration a, TableMigration b) {
                return a.getVersion() < b.getVersion() ? -1 : (a.getVersion() == b.getVersion() ? 0 : 1);
            }
        });
        boolean success = true;
        for (TableMigration migration : pending) {
            if (done.contains(migration.getId())) {
                continue;
            }
            try {
                migration.execute(context, db);
                record(db, migration, TYPE_EXECUTED);
                done.add(migration.getId());
            } catch (RuntimeException e) {
                success = false;
            }
        }
        return success;
    }

    private static Set<String> executedIds(DatabaseWrapper db) {
        Set<String> ids = new HashSet<String>();
        Cursor cursor = db.rawQuery("SELECT id FROM migrate", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static void record(DatabaseWrapper db, TableMigration migration, int type) {
        ContentValues values = new ContentValues();
        values.put("id", migration.getId());
        values.put("type", type);
        values.put("time", System.currentTimeMillis());
        db.getDatabase().toAndroid().insertWithOnConflict("migrate", null, values,
                android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
    }
}
