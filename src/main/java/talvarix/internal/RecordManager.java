/*
 * Static helpers that read and write GourdItem rows in RecordDatabase's "r_tb" table. Each query
 * builds its SQL text, passes it to queryRaw, and turns rows into GourdItems through readRecords
 * before closing the cursor. Creating the singleton seeds records 11, 12 and 14 once, using a
 * marker value kept in preferences. closeDatabase releases the handle under the shared lock; the
 * next query reopens it.
 */
package talvarix.internal;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.GourdEnv;

@SdkMark(code = 58)
public class RecordManager {
    private static RecordManager instance;

    static {
        SdkLoadIndicator_58.trigger();
        RecordManager.instance = null;
    }

    private RecordManager() {
        super();
        try {
            Preferences prefs = ServiceRegistry.get(PrefsProvider.class).getPreferences();
            // Seeding runs until the marker is stored. If an ensureRecord call throws, the marker
            // is not written and seeding runs again on the next construction.
            if (prefs.getInt(ConfigKeys.Records.INIT_FLAG, 0) != 5335) {
                RecordManager.ensureRecord(11);
                RecordManager.ensureRecord(12);
                RecordManager.ensureRecord(14);
                prefs.putInt(ConfigKeys.Records.INIT_FLAG, 5335);
            }
        } catch (Throwable e) {
            Logger.logError();
        }
    }

    /**
     * On an empty cursor moveToFirst leaves isAfterLast true, so nothing is added. If the loop
     * throws, rows read so far are kept. An empty result becomes null, so callers must handle null
     * as well as a list.
     */
    private static List<GourdItem> readRecords(Cursor cursor) {
        List<GourdItem> records = new ArrayList<>();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                records.add(GourdItem.fromCursor(cursor));
                cursor.moveToNext();
            }
        } catch (Throwable e) {
        }

        if (records.size() == 0) {
            records = null;
        }
        return records;
    }

    public static List<GourdItem> queryRecords(String extraWhere) {
        List<GourdItem> pendingItems = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder(120);
            // Matches rows with l=3, d=1, k=1 and an expiry "e" that is not yet past; for example
            // "SELECT * FROM r_tb WHERE l=3 AND d=1 AND e>=<now> AND k=1".
            sql.append("SELECT * FROM ").append("r_tb").append(" WHERE ").append("l").append("=").append(3).append
                    (" AND ").append("d").append("=").append(1).append(" AND ").append("e").append(">=").append(System
                    .currentTimeMillis()).append(" AND ").append("k").append("=").append(1);
            if (!TextUtils.isEmpty(extraWhere)) {
                // extraWhere is appended as raw SQL text after " AND ", so it must be a valid
                // condition.
                sql.append(" AND " + extraWhere);
            }
            cursor = RecordDatabase.getInstance().queryRaw(sql.toString());
            if (cursor != null) {
                pendingItems = RecordManager.readRecords(cursor);
            }
            if (cursor == null) {
                return pendingItems;
            }
        } catch (Throwable e) {
            if (cursor == null) {
                return pendingItems;
            }
        }

        // Reached only when a cursor exists, whether the read succeeded or threw, so the cursor is
        // always closed before the method returns.
        try {
            cursor.close();
        } catch (Throwable e) {
        }
        return pendingItems;
    }

    /**
     * Creation runs under the class lock, which serialises the constructor and its one-time
     * seeding.
     */
    public static RecordManager getInstance() {
        synchronized (RecordManager.class) {
            if (RecordManager.instance == null) {
                synchronized (RecordManager.class) {
                    if (RecordManager.instance == null) {
                        RecordManager.instance = new RecordManager();
                    }
                }
            }
        }

        return RecordManager.instance;
    }

    public static GourdItem loadValidRecord(int itemId) {
        GourdItem item = RecordManager.findRecordById(itemId);
        // A stored row owned by another process is reported as null, the same as a missing row.
        return item == null || ProcessHelper.isCurrentProcess(item.procIn) ? item : null;
    }

    public static void updateRecord(GourdItem item) {
        try {
            // The row is matched on the primary key "a" equal to itemId.
            RecordDatabase.getInstance().updateRecords("r_tb", item.toContentValues(), "a=" + item.itemId);
        } catch (Throwable ignored) {
        }
    }

    public static List<GourdItem> queryExpiredRecords() {
        List<GourdItem> pendingItems = null;
        Cursor cursor = null;
        try {
            long now = System.currentTimeMillis();
            StringBuilder sql = new StringBuilder(120);
            // Selects rows with k=2 or with an expiry earlier than now, for example "SELECT * FROM
            // r_tb WHERE k=2 OR e<now".
            sql.append("SELECT * FROM ").append("r_tb").append(" WHERE ").append("k").append("=").append(2).append
                    (" OR ").append("e").append("<").append(now);
            cursor = RecordDatabase.getInstance().queryRaw(sql.toString());
            if (cursor != null) {
                pendingItems = RecordManager.readRecords(cursor);
            }
            if (cursor == null) {
                return pendingItems;
            }
        } catch (Throwable e) {
            if (cursor == null) {
                return pendingItems;
            }
        }

        try {
            cursor.close();
        } catch (Throwable e) {
        }
        return pendingItems;
    }

    /**
     * Returns true when a usable record for the id is stored or has just been inserted. A stored
     * record whose sVersion GourdEnv does not support has its files and row deleted first, and is
     * then treated as missing.
     */
    private static boolean ensureRecord(int type) {
        GourdItem record = RecordManager.findRecordById(type);
        if (record != null) {
            try {
                if (!GourdEnv.isSupport(record.sVersion)) {
                    FileHelper.delete(record.getPrivDir());
                    FileHelper.delete(GourdItem.getDexOutDir());
                    RecordManager.deleteRecord(type);
                    record = null;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (record == null) {
            // Only id 12 has a default, so for 11 or 14 with no stored row this returns false and
            // inserts nothing.
            GourdItem item = RecordManager.createDefaultRecord(type);
            if (item == null) {
                return false;
            }

            RecordDatabase.getInstance().insertRecord("r_tb", item.toContentValues());
            return true;
        }

        // A gVersion of -999 is the only case that goes on to be replaced.
        if (record.gVersion != -999) {
            return true;
        }

        // A record with mOp 2 is kept as it is and reported as not ensured.
        if (record.mOp == 2) {
            return false;
        }

        // Otherwise the row is replaced by a new default, which only id 12 can get.
        RecordManager.deleteRecord(type);
        record = RecordManager.createDefaultRecord(type);
        if (record == null) {
            return false;
        }

        RecordDatabase.getInstance().insertRecord("r_tb", record.toContentValues());
        return true;
    }

    public static void closeDatabase() {
        RecordDatabase db = RecordDatabase.getInstance();
        // Holds the same lock as the data methods, so a read or write already in progress finishes
        // before the handle is closed.
        synchronized (RecordDatabase.lock) {
            try {
                if (db.database != null) {
                    db.database.close();
                    db.database = null;
                }

                if (db.helper != null) {
                    db.helper.close();
                    db.helper = null;
                }
            } catch (Throwable tb) {
                Logger.logError();
            }
            // Set even if closing threw; the next data call reopens through openDatabase.
            db.closed = true;
        }
    }

    public static void deleteRecord(int itemId) {
        try {
            StringBuilder where = new StringBuilder();
            where.append("a").append("=").append(itemId);
            RecordDatabase.getInstance().deleteRecords("r_tb", where.toString());
        } catch (Throwable e) {
        }
    }

    /**
     * Inserts when loadValidRecord finds nothing for this process; otherwise it updates the row by
     * item id. Errors are ignored.
     */
    public static void saveRecord(GourdItem item) {
        try {
            if (RecordManager.loadValidRecord(item.itemId) == null) {
                RecordDatabase.getInstance().insertRecord("r_tb", item.toContentValues());
                return;
            }

            RecordManager.updateRecord(item);
        } catch (Throwable ignored) {
        }
    }

    public static List<GourdItem> queryActiveRecords() {
        // Starts as an empty list, so a null cursor returns an empty list, while a cursor with no
        // rows returns null from readRecords.
        List<GourdItem> pendingItems = new ArrayList<GourdItem>();
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder(120);
            // SQL binds AND tighter than OR, so this reads as l=1 OR (l=2 AND k=1).
            sql.append("SELECT * FROM ").append("r_tb").append(" WHERE ").append("l").append("=").append(1).append(
                    " OR ").append("l").append("=").append(2).append(" AND ").append("k").append("=").append(1);
            cursor = RecordDatabase.getInstance().queryRaw(sql.toString());
            if (cursor != null) {
                pendingItems = RecordManager.readRecords(cursor);
            }
            if (cursor == null) {
                return pendingItems;
            }
        } catch (Throwable e) {
            if (cursor == null) {
                return pendingItems;
            }
        }

        try {
            cursor.close();
        } catch (Throwable e) {
        }
        return pendingItems;
    }

    /**
     * For example, type 12 gives an item with url "inner", priority 40 and process "servers";
     * types 11 and 14 give null. Only type 12 passes the first check.
     */
    private static GourdItem createDefaultRecord(int type) {
        GourdItem item = null;
        if (type != 11 && type == 12) {
            item = new GourdItem();
            item.itemId = 12;
            item.url = "inner";
            item.gVersion = 12;
            item.entity = ConchPushAction.class.getName();
            item.priority = 40;
            item.procIn = "servers";
        }

        if (item != null) {
            item.mOp = 1;
            item.mStatus = 3;
            item.runType = 1;
            item.size = 0;
            // expires 1000 days from now
            item.expireDate = System.currentTimeMillis() + 86400000000L;
            item.sVersion = 222;
        }

        return item;
    }

    public static List<GourdItem> queryType4Records() {
        List<GourdItem> pendingItems = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder(120);
            // Returns every row with l=4, with no expiry or k check.
            sql.append("SELECT * FROM ").append("r_tb").append(" WHERE ").append("l").append("=").append(4);
            cursor = RecordDatabase.getInstance().queryRaw(sql.toString());
            if (cursor != null) {
                pendingItems = RecordManager.readRecords(cursor);
            }
            if (cursor == null) {
                return pendingItems;
            }
        } catch (Throwable e) {
            if (cursor == null) {
                return pendingItems;
            }
        }

        try {
            cursor.close();
        } catch (Throwable e) {
        }
        return pendingItems;
    }

    private static GourdItem findRecordById(int itemId) {
        GourdItem found = null;
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder(120);
            // Only the first row for the given key "a" is returned.
            sql.append("SELECT * FROM ").append("r_tb").append(" WHERE ").append("a").append("=").append(itemId);
            cursor = RecordDatabase.getInstance().queryRaw(sql.toString());
            if (cursor != null) {
                List<GourdItem> records = RecordManager.readRecords(cursor);
                if (records != null && (records.size() > 0)) {
                    found = records.get(0);
                }
            }
            if (cursor == null) {
                return found;
            }
        } catch (Throwable e) {
            if (cursor == null) {
                return found;
            }
        }

        try {
            cursor.close();
        } catch (Throwable e) {
        }
        return found;
    }
}
