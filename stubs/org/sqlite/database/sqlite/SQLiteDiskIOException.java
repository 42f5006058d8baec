// Stand-in for the SQLite Android bindings (org.sqlite.database.sqlite, from sqlite.org): their SQLiteDiskIOException.
package org.sqlite.database.sqlite;

public class SQLiteDiskIOException extends SQLiteException {
    public SQLiteDiskIOException() {
    }

    public SQLiteDiskIOException(String message) {
        super(message);
    }

    public SQLiteDiskIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
