/*
 * Defines the content URIs for the zh_convert table and how the table is created. CONTENT_URI is
 * the authority plus "/zh_convert", and ZH_CONVERT_URI, which ZhConvertDao uses, appends the
 * DatabaseProvider class name to it. createTableMigration returns a VersionedMigration for the
 * given version, whose migrate creates the table with simple, traditional and polysemous columns.
 */
package com.zaltatro.framework.database.zhconvert;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.framework.database.DatabaseProvider;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.migration.VersionedMigration;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class ZhConvertContract implements BaseColumns, DatabaseContract {
   public static final Uri CONTENT_URI;
   public static final Uri ALT_CONTENT_URI;
   /**
    * This is the provider's fully qualified class name, so moving or renaming DatabaseProvider
    * changes ZH_CONVERT_URI and ALT_CONTENT_URI.
    */
   public static final String TABLE_PATH = DatabaseProvider.class.getName();
   public static final Uri ZH_CONVERT_URI;
   static {
      CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/zh_convert");
      ZH_CONVERT_URI = Uri.withAppendedPath(CONTENT_URI, TABLE_PATH);
      ALT_CONTENT_URI = Uri.withAppendedPath(ALT_AUTHORITY, TABLE_PATH);
   }

   public static TableMigration createTableMigration(int toVersionCode) {
      return new VersionedMigration("c77977ee-0359-11e9-b05a-e0d55e1fcc3b", toVersionCode) {
         @Override
         public void migrate(Context appContext, DatabaseWrapper db) {
            // IF NOT EXISTS lets the migration run against a database that already has the table
            // without failing.
            db.execSql("CREATE TABLE IF NOT EXISTS zh_convert (_id INTEGER PRIMARY KEY AUTOINCREMENT,column_zh_simple TEXT, column_zh_traditional TEXT, column_is_polysemous INTEGER )");
         }
      };
   }

}
