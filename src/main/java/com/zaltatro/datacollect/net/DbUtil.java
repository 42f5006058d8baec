/*
 * Reports whether a table has a given column.
 */
package com.zaltatro.datacollect.net;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtil {
    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = null;
        try {
            // The limit 0 query returns no rows but still exposes the column names, and
            // getColumnIndex gives -1 when a column is absent.
            c = db.rawQuery("SELECT * from " + table + " limit 0", null);
            if (c != null) {
                int index = c.getColumnIndex(column);
                return index >= 0;
            } else {
                return false;
            }

        } catch (Exception e) {
            // A failing query, such as one on a missing table, ends with false; finally closes the
            // cursor on every path.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }
}
