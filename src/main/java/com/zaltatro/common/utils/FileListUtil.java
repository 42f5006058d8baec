package com.zaltatro.common.utils;

import java.io.File;

/**
 * Lists and deletes the app's cache files, and keeps a log line of why each file went (the log
 * folder's own file), so that a missing cache can be traced.
 */
public class FileListUtil {

    private static volatile FileListUtil instance;

    private FileLogWriter deleteLog;

    public static FileListUtil getInstance() {
        if (instance == null) {
            synchronized (FileListUtil.class) {
                if (instance == null) {
                    instance = new FileListUtil();
                }
            }
        }
        return instance;
    }

    /** Opens the deletion log, once storage is there (the main screen's start). */
    public static void init() {
        FileListUtil util = getInstance();
        synchronized (util) {
            if (util.deleteLog == null) {
                util.deleteLog = new FileLogWriter(com.zaltatro.common.constant.StoragePaths.logDir + "deleted_files.log");
            }
        }
    }

    /** The names in the folder; empty when it isn't one. */
    public String[] listNames(String folder) {
        String[] names = folder == null ? null : new File(folder).list();
        return names == null ? new String[0] : names;
    }

    /** The names in the folder; empty when it isn't one. */
    public String[] listNames(File folder) {
        return listNames(folder == null ? null : folder.getPath());
    }

    /**
     * Deletes the file (recursive: a folder with what it holds), and logs the reason when log is
     * set and the log is open.
     */
    public boolean deleteFile(String path, String reason, boolean recursive, boolean log) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        boolean deleted = recursive ? deleteTree(file) : file.delete();
        FileLogWriter writer;
        synchronized (this) {
            writer = deleteLog;
        }
        if (log && writer != null) {
            writer.write(System.currentTimeMillis() + " " + path + " " + deleted + " " + reason, true);
        }
        return deleted;
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }
}
