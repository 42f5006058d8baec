package com.zaltatro.framework.database.upgrade.migration;

import android.content.Context;

import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * A migration written as code. Subclasses override one of migrate, upgrade, onUpgrade or onCreate
 * (the names that the tables' migrations use); each hands on to the next, so whichever one a
 * subclass overrides is the one that runs.
 */
public class VersionedMigration extends TableMigration {
    public VersionedMigration(String id, int version) {
        super(id, version);
    }

    @Override
    public final void execute(Context context, DatabaseWrapper database) {
        migrate(context, database);
    }

    public void migrate(Context context, DatabaseWrapper database) {
        upgrade(context, database);
    }

    public void upgrade(Context context, DatabaseWrapper database) {
        onUpgrade(context, database);
    }

    public void onUpgrade(Context context, DatabaseWrapper database) {
        onCreate(context, database);
    }

    public void onCreate(Context context, DatabaseWrapper database) {
    }
}
