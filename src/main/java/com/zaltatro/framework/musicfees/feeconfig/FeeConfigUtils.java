/*
 * Reads the cached fee configuration from a file and writes a new one by way of a temporary file.
 * saveConfig gets both file locations from FeeConfigManager and clears any leftover temp file.
 * writeConfigFile then writes the text as UTF-8 to the temp file, deletes the old cache file and
 * renames the temp file into its place. Problems at each step are sent to ExceptionReporter under
 * one shared code.
 */
package com.zaltatro.framework.musicfees.feeconfig;

import android.util.Log;

import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FeeConfigUtils {

    /**
     * Returns null when the file does not exist and an empty string when reading or decoding
     * throws. Otherwise it returns the whole content decoded as UTF-8, read in 1024-byte chunks.
     * Callers can thus tell a missing cache from an unreadable one.
     */
    public static String readCacheFile(File file) {
        if (!file.exists()) {
            return null;
        }
        String config;
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int n = fileInputStream.read(buffer);
                if (n == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, n);
            }
            config = byteArrayOutputStream.toString("UTF-8");
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log("FeeConfigUtils", "getCacheData Exception:" + Log.getStackTraceString(e));
            }
            config = "";
        } finally {
            // Both streams are closed whether or not reading succeeded.
            FileUtils2.closeQuietly(byteArrayOutputStream);
            FileUtils2.closeQuietly((Closeable) fileInputStream);
        }
        if (DebugLog.enabled) {
            DebugLog.log("FeeConfigUtils", "getCacheData str success");
        }
        return config;

    }

    /**
     * Returns true only when the rename in writeConfigFile succeeded. Any exception, such as a
     * failed write, is caught and logged, and the result is false.
     */
    public static boolean saveConfig(String data) {
        if (DebugLog.enabled) {
            DebugLog.log("FeeConfigUtils", "saveData");
        }
        boolean isFailed = false;
        try {
            File cacheFile = FeeConfigManager.getInstance().getCacheFile();
            File tempFile = FeeConfigManager.getInstance().getTempFile();
            // A leftover temp file from an earlier attempt is removed first. If that fails it is
            // only reported, and the FileOutputStream below truncates the file anyway.
            if (tempFile != null && tempFile.exists()) {
                if (!FileUtils2.deleteFile(tempFile)) {
                    ExceptionReporter.getInstance().report(11206551, "saveData delete:" + tempFile.getAbsolutePath());
                }
            }
            isFailed = writeConfigFile(data, tempFile, cacheFile);
            if (!isFailed) {
                ExceptionReporter.getInstance().report(11206551, "saveData save fail");
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            if (DebugLog.enabled) {
                DebugLog.log("FeeConfigUtils", "saveData Exception:" + Log.getStackTraceString(e));
            }
        }
        return isFailed;
    }

    // Writes the data to the temp file first, then replaces the cache file with it
    private static boolean writeConfigFile(String data, File tempFile, File cacheFile) throws Exception {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
            bufferedWriter.write(data);
        } finally {
            if (bufferedWriter != null) {
                // Closing flushes the buffered text, so the temp file is complete on disk before
                // the rename.
                bufferedWriter.close();
            }
        }
        // The old cache file is removed first because File.renameTo can fail when the target
        // already exists on some platforms.
        if (cacheFile != null && cacheFile.exists()) {
            if (!FileUtils2.deleteFile(cacheFile)) {
                ExceptionReporter.getInstance().report(11206551, "saveDataToFile delete:" + cacheFile.getAbsolutePath());
            }
        }
        if (tempFile == null || !tempFile.exists()) {
            ExceptionReporter.getInstance().report(11206551, "saveDataToFile fail");
        }
        // This rename result becomes the value saveConfig returns.
        return tempFile.renameTo(cacheFile);
    }
}
