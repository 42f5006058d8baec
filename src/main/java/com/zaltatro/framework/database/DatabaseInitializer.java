package com.zaltatro.framework.database;

import com.zaltatro.framework.database.upgrade.SchemaUpgrade;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * Holds the main database that DatabaseProvider opens, for code that works on the open connection,
 * and the version-46 step of the v7 migrations.
 */
public class DatabaseInitializer {
    private static final DatabaseInitializer instance = new DatabaseInitializer();

    private volatile DatabaseWrapper database;

    public static DatabaseInitializer getInstance() {
        return instance;
    }

    /** Keeps the opened database; readOnly tells whether it was opened only for reading. */
    public void init(DatabaseWrapper database, boolean readOnly) {
        if (database != null && database.isOpen() && database.isReadOnly() == readOnly) {
            this.database = database;
        }
    }

    /** The database given to init, or null before the provider has opened it. */
    public DatabaseWrapper getDatabase() {
        return database;
    }

    public TableMigration toVersion46(int version) {
        return new SchemaUpgrade("DatabaseInitializer.toVersion46", version);
    }
}
