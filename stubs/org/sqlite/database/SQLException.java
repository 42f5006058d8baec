// Stand-in for the SQLite Android bindings (org.sqlite.database, from sqlite.org): their SQLException.
package org.sqlite.database;

public class SQLException extends RuntimeException {
    public SQLException() {
    }

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
