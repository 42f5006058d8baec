/*
 * Defines the content URIs for the authorid table and a versioned migration that adds a mixsongid
 * column to it. getMigration binds the upgrade to a fixed identifier and the caller's target
 * version.
 */
package com.zaltatro.framework.database.authorid;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.ColumnUtils;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class AuthorIdContract implements BaseColumns, DatabaseContract {

    private static final String uriPrefix = "content://" + DatabaseContract.databaseAuthority + "/";

    public static final Uri authorIdUri = Uri.parse(uriPrefix + "authorid");
    /**
     * The full class name of DatabaseProvider becomes the last path segment of this URI.
     */
    public static final Uri authorIdTypeUri = Uri.withAppendedPath(authorIdUri, DatabaseProvider.class.getName());

    /**
     * Builds a new migration object on each call. Every instance carries the same identifier
     * string and differs only by targetDbVersion.
     */
    public static TableMigration getMigration(int targetDbVersion) {
        return new VersionedMigration("14f0e858-487b-11e8-87b0-989096b63fa2", targetDbVersion) {
            @Override
            public void upgrade(Context context, DatabaseWrapper db) {
                // The column check stops ALTER TABLE from failing on a duplicate column when the
                // upgrade runs against a table that already has mixsongid.
                if (!ColumnUtils.hasColumn(db, "authorid", "mixsongid")) {
                    db.execSQL("ALTER TABLE " + "authorid" + " ADD COLUMN " + "mixsongid" + " " + "LONG");
                }
            }
        };
    }

}
