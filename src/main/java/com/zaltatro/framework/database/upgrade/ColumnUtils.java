package com.zaltatro.framework.database.upgrade;

import android.database.Cursor;

import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/** Looks at a table's columns. */
public class ColumnUtils {
    /** Whether the table has the column; false when the table is missing. */
    public static boolean hasColumn(DatabaseWrapper database, String table, String column) {
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    public static boolean columnExists(DatabaseWrapper database, String table, String column) {
        return hasColumn(database, table, column);
    }
}
