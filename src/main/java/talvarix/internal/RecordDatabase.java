/*
 * Lazily created singleton that owns the SQLite file "r3.db" and its single table "r_tb". Each
 * call first opens or reopens the database through openDatabase. All data methods hold the static
 * lock, which RecordManager.closeDatabase also takes, so a close cannot run in the middle of a
 * read or write. Failures are logged and turned into -1 or null, so callers must check return
 * values rather than catch exceptions.
 */
package talvarix.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class RecordDatabase {
    private volatile static RecordDatabase instance;

    static {
        SdkLoadIndicator_58.trigger();
        // The lock is created in the static block, so it exists before any instance or
        // RecordManager.closeDatabase can use it.
        lock = new Object();
    }

    SQLiteDatabase database;
    /**
     * Set by RecordManager.closeDatabase and cleared whenever openDatabase runs.
     */
    boolean closed;
    SQLiteOpenHelper helper;
    static Object lock;

    private RecordDatabase() {
        super();
    }

    /**
     * Column "a" is the integer primary key that RecordManager uses in its "a=" where clauses. "IF
     * NOT EXISTS" lets onUpgrade and onDowngrade call this right after dropTable, and makes a
     * repeat call harmless.
     */
    static void createTable(SQLiteDatabase database) {
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + "r_tb" + " " + '(' + "a" + " " + "INTEGER" +
                    " " + "PRIMARY KEY" + ',' + "f" + " " + "INTEGER" + ',' + "b" + " " + "INTEGER" + ','
                    + "c" + " " + "INTEGER" + ',' + "d" + " " + "INTEGER" + ',' + "e" + " " + "LONG" +
                    ',' + "et" + " " + "TEXT" + ',' + "p" + " " + "INTEGER" + ',' + "i" + " " + "TEXT" +
                    ',' + "j" + " " + "TEXT" + ',' + "pi" + " " + "TEXT" + ',' + "k" + " " + "INTEGER" +
                    ',' + "l" + " " + "INTEGER" + ')');
        } catch (Throwable tb) {
            Logger.logError();
        }
    }

    /**
     * Reuses the open handle; if it is null or has been closed, a new helper is built and a
     * writable handle is taken from it. This is how the database reopens after closeDatabase.
     */
    private SQLiteDatabase openDatabase() {
        if ((this.database == null) || (!this.database.isOpen())) {
            // Schema version 2: any change in the version drops the table and recreates it, so
            // stored rows are lost.
            this.helper = new SQLiteOpenHelper(SdkEnv.getAppContext(), "r3.db", null, 2) {
                @Override
                public final void onCreate(SQLiteDatabase database) {
                    // The file "r2.db" is deleted only when "r3.db" is first created.
                    RecordDatabase.deleteLegacyDatabase();
                    RecordDatabase.createTable(database);
                }

                @Override
                public final void onDowngrade(SQLiteDatabase database, int old, int newVer) {
                    RecordDatabase.dropTable(database);
                    RecordDatabase.createTable(database);
                }

                @Override
                public final void onUpgrade(SQLiteDatabase database, int old, int newVer) {
                    RecordDatabase.dropTable(database);
                    RecordDatabase.createTable(database);
                }
            };

            this.database = this.helper.getWritableDatabase();
            // Turning off SQLite's own locking leaves RecordDatabase.lock as the only thing that
            // serialises access.
            this.database.setLockingEnabled(false);
        }

        this.closed = false;
        return this.database;
    }

    static void deleteLegacyDatabase() {
        try {
            // Removes the legacy database file and its companion files now.
            SdkEnv.getAppContext().deleteDatabase("r2.db");
        } catch (Throwable tb) {
            Logger.logError();
        }
    }

    static void dropTable(SQLiteDatabase database) {
        try {
            database.execSQL("DROP TABLE IF EXISTS " + "r_tb");
        } catch (Throwable tb) {
            Logger.logError();
        }
    }

    /**
     * Returns the number of rows changed, or -1 if opening or updating throws.
     */
    public final int updateRecords(String tableName, ContentValues values, String where) {
        synchronized (RecordDatabase.lock) {
            try {
                return this.openDatabase().update(tableName, values, where, null);
            } catch (Throwable tb) {
                Logger.logError();
                return -1;
            }
        }
    }

    public final int deleteRecords(String tableName, String where) {
        synchronized (RecordDatabase.lock) {
            try {
                return this.openDatabase().delete(tableName, where, null);
            } catch (Throwable tb) {
                Logger.logError();
                return -1;
            }
        }
    }

    /**
     * Returns the new row id; it is -1 when the insert throws, and SQLiteDatabase.insert also
     * returns -1 when it fails.
     */
    public final long insertRecord(String tableName, ContentValues values) {
        synchronized (RecordDatabase.lock) {
            try {
                return this.openDatabase().insert(tableName, null, values);
            } catch (Throwable tb) {
                Logger.logError();
                return -1L;
            }
        }
    }

    /**
     * The lock is held only while the cursor is created. The caller must close it, and any rows it
     * reads later are read outside the lock.
     */
    public final Cursor queryRaw(String sql) {
        synchronized (RecordDatabase.lock) {
            try {
                return this.openDatabase().rawQuery(sql, null);
            } catch (Throwable tb) {
                Logger.logError();
                return null;
            }
        }
    }

    /**
     * Double-checked creation on the volatile field, so at most one instance is created even when
     * several threads call this at once.
     */
    public static RecordDatabase getInstance() {
        if (RecordDatabase.instance == null) {
            synchronized (RecordDatabase.class) {
                if (RecordDatabase.instance == null) {
                    RecordDatabase.instance = new RecordDatabase();
                }
            }
        }

        return RecordDatabase.instance;
    }
}
