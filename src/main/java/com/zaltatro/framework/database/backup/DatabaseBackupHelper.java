/*
 * Keeps an encrypted copy of one app database in a shared backup directory and rebuilds the
 * database from it when the database file is gone. backup encrypts the live file into the backup
 * location. restore runs when the database is missing and the backup is at most three days old: it
 * decrypts the backup into a temp file, copies that into place, opens it and runs the
 * RestoreCallback inside a transaction. Both the temp and backup files are deleted after any
 * restore attempt that passes the age check. ensureDirectories prepares the backup and temp
 * directories before each backup.
 */
package com.zaltatro.framework.database.backup;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.crash.CrashReporter;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class DatabaseBackupHelper implements BackupHelper {
   /**
    * The temp and backup directories are shared by all instances; each database gets its own file
    * inside them, named after the database.
    */
   private static final String DB_TEMP_PATH = StoragePaths.externalRoot + "/kugou/tempDatabase";
   private static final String DB_BACKUP_DIR = StoragePaths.backupDir + "databases";
   private File databaseFile = null;
   private File backupFile = null;
   private File tempFile = null;
   /**
    * This field is public and assignable, so it can be replaced after construction; restore reads
    * it at call time and skips it when it is null.
    */
   public BackupHelper.RestoreCallback restoreCallback = null;
   private String databaseName = null;
   private boolean writeAheadLogging = false;
   private int version = 1;

   /**
    * All paths are fixed here: the live file comes from the Context's database path for dbName,
    * and the backup and temp files are dbName inside the two directories. verCode is only stored
    * and handed back by getVersion.
    */
   public DatabaseBackupHelper(Context appContext, String dbName, boolean enableWAL, int verCode, BackupHelper.RestoreCallback callback) {
      this.restoreCallback = callback;
      this.databaseFile = appContext.getDatabasePath(dbName);
      File dbPath = new File(DB_BACKUP_DIR);
      this.backupFile = new File(dbPath, dbName);
      File tempPath = new File(DB_TEMP_PATH);
      this.tempFile = new File(tempPath, dbName);
      this.databaseName = dbName;
      this.writeAheadLogging = enableWAL;
      this.version = verCode;
   }

   private void log(String log) {
      Log.i("DBBackupHelper", String.format("%s, %s", this.databaseName, log));
   }

   /**
    * Does nothing while the database file exists, so a restore happens only for a missing
    * database; a missing or expired backup also leaves everything untouched.
    */
   @Override
   public void restore() {
      if(this.databaseFile == null || !this.databaseFile.exists()) {
         this.log("needs restore");
         SQLiteDatabase db = null;
         if(this.backupFile.exists()) {
            this.log("backup file exists...");
            // a backup older than three days is not restored
            if(!this.backupFile.exists() || !this.backupFile.isFile() || System.currentTimeMillis() - this.backupFile.lastModified() <= TimeUnit.DAYS.toMillis(3L)) {
               this.log("backup file not expired...");

               try {
                  if(this.decryptBackup()) {
                     this.log("copy file success...");
                     // 536870912 (0x20000000) opens the database with write-ahead logging
                     db = SQLiteDatabase.openDatabase(this.databaseFile.getAbsolutePath(), null, this.writeAheadLogging?536870912:0, null);

                     try {
                        // The callback's changes run in one transaction; when it throws,
                        // setTransactionSuccessful is skipped, so endTransaction rolls the changes
                        // back.
                        db.beginTransaction();
                        if(this.restoreCallback != null) {
                           this.restoreCallback.onRestore(db);
                        }

                        db.setTransactionSuccessful();
                     } catch (Exception e) {
                        CrashReporter.report(e);
                        // A failed callback deletes the restored database file, so the app
                        // continues without the restored data; the backup itself is still removed
                        // by the outer finally.
                        FileUtils2.delete(this.databaseFile);
                     } finally {
                        db.endTransaction();
                        db.close();
                     }

                     this.log("restore success...");
                  } else {
                     this.log("restore failed...");
                  }
               } catch (Exception e) {
                  this.log(Log.getStackTraceString(e));
                  CrashReporter.report(e);
               } finally {
                  // Runs after success, after a decrypt failure and after exceptions alike, so a
                  // backup that passed the age check is used at most once.
                  FileUtils2.delete(this.tempFile);
                  FileUtils2.delete(this.backupFile);
                  Log.i("DBBackupHelper", "clear up files");
               }

            }
         }
      }
   }

   /**
    * Returns true only when the backup exists, the database file does not, BackupFileCipher
    * recognizes the backup as encrypted, decryption into tempFile succeeds, and the temp file is
    * then copied to the database path; a failed copy is logged and yields false.
    */
   private boolean decryptBackup() {
      this.log("do restore start");
      boolean bool = false;
      if(this.databaseFile != null && this.backupFile != null && this.backupFile.exists() && !this.databaseFile.exists() && BackupFileCipher.isEncryptedFile(this.backupFile.getAbsolutePath()) && BackupFileCipher.decryptFile(this.backupFile.getAbsolutePath(), this.tempFile.getAbsolutePath())) {
         bool = true;
      }

      if(bool) {
         this.log("decrypt file success...");

         try {
            FileUtils2.copyFile(this.tempFile.getAbsolutePath(), this.databaseFile.getAbsolutePath());
            bool = true;
         } catch (Exception e) {
            this.log(Log.getStackTraceString(e));
            bool = false;
         }
      }

      return bool;
   }

   /**
    * When the database file is missing, when encryption returns false, or when ensureDirectories
    * or encryption throws, result stays false and any older backup file is deleted, so a backup
    * does not outlive its database.
    */
   @Override
   public void backup() {
      boolean result = false;

      try {
         this.ensureDirectories();
         if(this.databaseFile.exists()) {
            result = BackupFileCipher.encryptFile(this.databaseFile.getAbsolutePath(), this.backupFile.getAbsolutePath());
         }

         this.log("backup success");
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(!result) {
         this.log("backup failed");
         FileUtils2.delete(this.backupFile);
      }

   }

   /**
    * A path that is missing or exists as a plain file is deleted and recreated as a directory; an
    * existing directory is left as it is.
    */
   private void ensureDirectories() {
      File dbBackupDir = new LocalFile(DB_BACKUP_DIR);
      if(!dbBackupDir.exists() || dbBackupDir.isFile()) {
         FileUtils2.delete(dbBackupDir);
         dbBackupDir.mkdirs();
      }

      File tmpDBDir = new LocalFile(DB_TEMP_PATH);
      if(!tmpDBDir.exists() || tmpDBDir.isFile()) {
         FileUtils2.delete(tmpDBDir);
         tmpDBDir.mkdirs();
      }

   }

   @Override
   public int getVersion() {
      return this.version;
   }

   @Override
   public String toString() {
      return "DBBackupHelperImpl{mDatabaseName=\'" + this.databaseName + '\'' + '}';
   }
}
