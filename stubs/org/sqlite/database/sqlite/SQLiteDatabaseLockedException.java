// Stand-in for the SQLite Android bindings (org.sqlite.database.sqlite, from sqlite.org): their SQLiteDatabaseLockedException.
package org.sqlite.database.sqlite;

public class SQLiteDatabaseLockedException extends SQLiteException {
    public SQLiteDatabaseLockedException() {
    }

    public SQLiteDatabaseLockedException(String message) {
        super(message);
    }

    public SQLiteDatabaseLockedException(String message, Throwable cause) {
        super(message, cause);
    }
}
