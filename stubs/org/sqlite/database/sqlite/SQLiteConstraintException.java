// Stand-in for the SQLite Android bindings (org.sqlite.database.sqlite, from sqlite.org): their SQLiteConstraintException.
package org.sqlite.database.sqlite;

public class SQLiteConstraintException extends SQLiteException {
    public SQLiteConstraintException() {
    }

    public SQLiteConstraintException(String message) {
        super(message);
    }

    public SQLiteConstraintException(String message, Throwable cause) {
        super(message, cause);
    }
}
