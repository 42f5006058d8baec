/*
 * Contract for backing up and restoring a database, with a callback that receives the restored
 * database.
 */
package com.zaltatro.framework.database.backup;

import org.sqlite.database.sqlite.SQLiteDatabase;

public interface BackupHelper {
   void backup();

   void restore();

   int getVersion();

   public interface RestoreCallback {
      void onRestore(SQLiteDatabase db);
   }
}
