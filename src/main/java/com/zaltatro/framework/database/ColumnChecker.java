package com.zaltatro.framework.database;

import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Tells whether a table, reached through its provider URI, has a column (older installs may lack
 * one that a migration adds). A column once found is not looked up again.
 */
public class ColumnChecker {
    private final Uri uri;
    private final String column;
    private final String idColumn;
    private boolean found;

    public ColumnChecker(Uri uri, String column, String idColumn) {
        this.uri = uri;
        this.column = column;
        this.idColumn = idColumn;
    }

    public boolean hasColumn() {
        if (found) {
            return true;
        }
        Cursor c = null;
        try {
            // no row has a negative id, so this only asks the table whether the column exists
            c = KGCommonApplication.getContext().getContentResolver().query(uri, new String[]{column},
                    idColumn + " < 0", null, null);
            found = c != null;
        } catch (Exception e) {
            found = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return found;
    }
}
