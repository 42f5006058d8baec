// Stand-in for the SQLite Android bindings (org.sqlite.database.sqlite, from sqlite.org): their SQLiteException.
package org.sqlite.database.sqlite;

import org.sqlite.database.SQLException;

public class SQLiteException extends SQLException {
    public SQLiteException() {
    }

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
