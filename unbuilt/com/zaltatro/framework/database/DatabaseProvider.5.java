package com.zaltatro.framework.database;
import android.database.Cursor;
import android.text.TextUtils;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.filemanager.service.util.DownloadManager2;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.database.wrapper.DatabaseHelperWrapper;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseProvider extends BaseDataProvider {
    private static Set<String> nameSet;
    private static Map<String, EntryInfo> entries;
    private DatabaseHelperV7 dbHelper;
    private DatabaseWrapper database = null;

    @Override // com.zaltatro.common.database.BaseDataProvider
    public Cursor queryWritable(String str, String[] strArr) {
        return this.dbHelper.getWritableDatabase().rawQuery(str, strArr);
    }

    @Override // com.zaltatro.common.database.BaseDataProvider
    public DatabaseHelperWrapper getDatabaseHelper() {
        return this.dbHelper;
    }

    @Override // com.zaltatro.common.database.BaseDataProvider
    public Cursor queryReadable(String str, String[] strArr) {
        DatabaseWrapper readableDatabase = this.dbHelper.getReadableDatabase();
        Cursor cursor;
        // Any query failure is logged and turns into a null cursor, so callers must check for
        // null.
        try {
            cursor = readableDatabase.rawQuery(str, strArr);
        } catch (Exception e) {
            DebugLog.logException(e);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Worker that computes hash values for a shared list of file paths;
     * several instances may run in parallel and take paths one by one.
     */
    private static class HashCalcTask implements Runnable {
        private static List<String> filePaths;
        private static int nextIndex;
        private static long totalHashTime;
        private static int threadCounter = 0;
        private static Object lock = new Object();
        private int threadNumber = 0;

        public static void setFilePaths(List<String> list) {
            // A null list is rejected here. If this is never called, taking a path throws.
            if (list == null) {
                throw new IllegalStateException("PreCalcHashValueRunnable got null filePathList");
            }
            filePaths = list;
        }

        public static HashCalcTask create() {
            return new HashCalcTask();
        }

        private String nextFilePath() {
            if (filePaths == null) {
                throw new IllegalStateException("PreCalcHashValueRunnable initialize not called");
            }
            String str = null;
            // The bounds check and the increment share one lock, so each path goes to exactly one
            // worker. Once the list is used up, this returns null to every caller.
            synchronized (lock) {
                if (nextIndex < filePaths.size()) {
                    str = filePaths.get(nextIndex);
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable got job " + str + ", index is " + nextIndex);
                    }
                    nextIndex++;
                }
            }
            return str;
        }

        private void addHashTime(long j) {
            synchronized (lock) {
                totalHashTime += j;
            }
        }

        @Override
        public void run() {
            synchronized (lock) {
                // The number comes from a shared counter under the lock, so each worker gets a
                // distinct one. It is used only in log output.
                this.threadNumber = threadCounter;
                threadCounter++;
            }
            if (DebugLog.DEBUG) {
                DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable#" + this.threadNumber + " running");
            }
            while (true) {
                String nextFilePath = nextFilePath();
                // A null or empty path ends this worker. Other workers keep taking entries after
                // it.
                if (TextUtils.isEmpty(nextFilePath)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable no more work");
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable end");
                        return;
                    }
                    return;
                }
                File localFile = new LocalFile(nextFilePath);
                if (localFile.exists()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // A stored hash is used when the file supports reading one. A new hash is
                    // computed when reading is unsupported or gives an empty value.
                    String hash = FileUtils2.supportsHashRead(nextFilePath) ? FileUtils2.readHash(nextFilePath) : null;
                    if (TextUtils.isEmpty(hash)) {
                        hash = DownloadManager2.calculateHash(localFile.getPath());
                    }
                    // The measured time covers both the read and the computation, and is added to
                    // the shared total under the lock.
                    addHashTime(System.currentTimeMillis() - currentTimeMillis);
                    if (!TextUtils.isEmpty(hash)) {
                        // Cache writes from parallel workers are serialized on the same lock that
                        // hands out paths. Empty hashes are never cached.
                        synchronized (lock) {
                            DatabaseProvider.putHashCache(nextFilePath, hash, false);
                        }
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable done" + nextFilePath);
                    }
                } else if (DebugLog.DEBUG) {
                    DebugLog.logWarning("BLUE-dbup", "PreCalcHashValueRunnable file not exist");
                }
            }
        }
    }

    @Override // com.zaltatro.common.database.BaseDataProvider
    public void init() {
        super.init();
        migrate();
        upgradeV6ToV7(true);
    }

    private static class EntryInfo {
        boolean flag;
        String text;
    }
}
