package com.zaltatro.common.utils;

import android.os.Environment;

import com.zaltatro.common.constant.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files by path: checks, making and deleting files and folders, reading and writing whole files,
 * copying, unzipping and fetching. The int some callers add names why they call, for the log.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    // ---- checks

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean exists(String path) { return isFileExist(path); }
    public static boolean exists(String path, int reason) { return isFileExist(path); }
    /** Whether the file is there and the app may read it. */
    public static boolean isReadable(String path) {
        return isFileExist(path) && new File(path).canRead();
    }

    public static boolean isFileExists(String path) { return isFileExist(path); }
    public static boolean fileExists(String path) { return isFileExist(path); }
    public static boolean isExist(String path) { return isFileExist(path); }

    /** A path that names a file or folder that stands. */
    public static boolean isValidPath(String path) {
        return isFileExist(path);
    }

    public static long getFileSize(String path) {
        return isFileExist(path) ? new File(path).length() : 0L;
    }

    public static long getSize(String path) { return getFileSize(path); }

    /** An address on the network rather than a path on this device. */
    public static boolean isNetPath(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /** The bytes of all files under the folder. */
    public static long getDirSize(String path) {
        File[] children = path == null ? null : new File(path).listFiles();
        long size = 0;
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? getDirSize(child.getPath()) : child.length();
            }
        }
        return size;
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void clearDirectory(String path) {
        File[] children = path == null ? null : new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /** The MD5 of a text (such as a URL), for a file name that stands for it. */
    public static String getMd5(String text) {
        return Md5Utils.getMd5(text);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /** Keeps the newest keep files of the folder and deletes the older ones. */
    public static void trimDir(File dir, int keep) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || files.length <= keep) {
            return;
        }
        java.util.Arrays.sort(files, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = Math.max(keep, 0); i < files.length; i++) {
            deleteFile(files[i]);
        }
    }

    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    /** A file that stands and holds something. */
    public static boolean isValidFile(String path) {
        return getFileSize(path) > 0 && new File(path).isFile();
    }

    /** A path on this device rather than an address on the network. */
    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file:"));
    }

    /** One of the app's encrypted song files (.kgm, .kgma). */
    public static boolean isEncryptedFile(String path) {
        return endsWithAny(path, StoragePaths.kgmSuffix, StoragePaths.kgmaSuffix);
    }

    /** A song file that the player caches while it plays or downloads (.kgtmp, .kgt, .kge). */
    public static boolean isCacheFile(String path) {
        return endsWithAny(path, StoragePaths.tempFileSuffix, StoragePaths.kgtSuffix, StoragePaths.kgeSuffix);
    }

    private static boolean endsWithAny(String path, String... suffixes) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(java.util.Locale.US);
        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** What the folder holds; null when it is no folder. */
    public static File[] listFiles(String dir) {
        return dir == null ? null : new File(dir).listFiles();
    }

    public static File[] listFiles(File dir) {
        return dir == null ? null : dir.listFiles();
    }

    /** "mp3" of "a/b.mp3"; "" without a dot. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash && dot >= 0 ? path.substring(dot + 1) : "";
    }

    /** "b.mp3" of "a/b.mp3". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "b" of "a/b.mp3". */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    public static File getFile(String path) {
        return path == null ? null : new File(path);
    }

    // ---- making

    /** Makes the folder and its parents; true when it stands afterwards. */
    public static boolean createDirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirs(String path, int reason) { return createDirs(path); }
    public static boolean createDirectory(String path, int reason) { return createDirs(path); }
    public static boolean mkdirs(String path) { return createDirs(path); }
    public static boolean ensureDir(String path, int reason) { return createDirs(path); }
    public static boolean ensureDir(String path) { return createDirs(path); }

    public static boolean createParentDirs(File file) {
        File parent = file == null ? null : file.getParentFile();
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }

    /** Makes the file, empty, with its folders; returns it, or null when it can't be made. */
    public static File createFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return prepareFile(file) ? file : null;
    }

    /** Makes the file and its folders if they don't stand yet. */
    public static boolean prepareFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        createParentDirs(file);
        try {
            return file.createNewFile();
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        }
    }

    // ---- deleting

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) { return path != null && deleteFile(new File(path)); }
    public static boolean deleteFile(File file, int reason) { return deleteFile(file); }
    public static boolean deleteFile(String path, int reason) { return deleteFile(path); }
    public static boolean delete(File file) { return deleteFile(file); }
    public static boolean delete(String path) { return deleteFile(path); }
    public static boolean deleteDir(String path) { return deleteFile(path); }

    // ---- reading and writing

    public static byte[] readBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            DebugLog.e(e);
            return null;
        }
    }

    public static byte[] readBytes(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return readBytes(in);
        } catch (IOException e) {
            DebugLog.e(e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static byte[] readFileBytes(String path) { return readBytes(path); }

    /** At most size bytes of the file from offset on (fewer at its end); null when it can't be read. */
    public static byte[] readBytes(String path, long offset, int size) {
        java.io.RandomAccessFile in = null;
        try {
            in = new java.io.RandomAccessFile(path, "r");
            long left = in.length() - offset;
            if (left < 0 || size < 0) {
                return null;
            }
            byte[] bytes = new byte[(int) Math.min(size, left)];
            in.seek(offset);
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readText(String path) {
        byte[] bytes = readBytes(path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String readFileToString(String path) { return readText(path); }
    public static String readFileString(String path) { return readText(path); }
    public static String readFileText(String path) { return readText(path); }

    private static boolean write(String path, byte[] data, boolean append) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        createParentDirs(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean writeBytes(String path, byte[] data) { return write(path, data, false); }
    public static boolean appendBytes(String path, byte[] data) { return write(path, data, true); }

    public static boolean writeText(String path, String text) {
        return text != null && write(path, text.getBytes(StandardCharsets.UTF_8), false);
    }

    public static boolean writeStringToFile(String path, String text) { return writeText(path, text); }
    public static boolean writeFileString(String path, String text) { return writeText(path, text); }
    public static boolean writeFile(String path, String text) { return writeText(path, text); }

    /** Copies the stream to the file; the stream stays open. */
    public static boolean writeToFile(InputStream in, String path) {
        if (in == null || path == null) {
            return false;
        }
        File file = new File(path);
        createParentDirs(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean copyFile(String from, String to) {
        if (!isFileExist(from) || to == null) {
            return false;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(from);
            return writeToFile(in, to);
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Copies; an existing target is kept unless overwrite. */
    /** Writes the content of the file at srcPath to destPath (a copy); false when either is missing. */
    public static boolean writeFileContent(String destPath, String srcPath) {
        return destPath != null && srcPath != null && copyFile(new File(srcPath), new File(destPath), true);
    }

    public static boolean copyFile(File from, File to, boolean overwrite) {
        if (from == null || to == null || (to.exists() && !overwrite)) {
            return false;
        }
        return copyFile(from.getAbsolutePath(), to.getAbsolutePath());
    }

    public static boolean renameFile(String from, String to) {
        return isFileExist(from) && to != null && new File(from).renameTo(new File(to));
    }

    /** Unpacks the zip into the folder; entries that would land outside it are refused. */
    public static boolean unZip(String zipPath, String destDir) {
        if (!isFileExist(zipPath) || destDir == null) {
            return false;
        }
        ZipInputStream zin = null;
        try {
            File dest = new File(destDir).getCanonicalFile();
            dest.mkdirs();
            zin = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(dest.getPath() + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (!writeToFile(zin, out.getPath())) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        } finally {
            closeQuietly(zin);
        }
    }

    /** Fetches the URL into the file; true when all of it came. */
    public static boolean downloadFile(String path, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = conn.getInputStream();
            try {
                return writeToFile(in, path);
            } finally {
                closeQuietly(in);
            }
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // ---- folders of the device

    /** The shared pictures folder. */
    public static String getPictureDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /** Where pictures the user saves go. */
    public static String getSaveDir() {
        return getPictureDir();
    }

    public static String getSaveDirectory() { return getSaveDir(); }

    /** Where the videos that the app makes go. */
    public static String getVideoOutputDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
    }

    /** A file that is still being downloaded (.kgtmp). */
    public static boolean isTempFile(String path) {
        return endsWithAny(path, StoragePaths.tempFileSuffix);
    }

    /** Moves a file, copying it when renaming fails; 0 when it stands at the new path, -1 otherwise. */
    public static int moveFile(String from, String to) {
        if (!isFileExist(from) || to == null) {
            return -1;
        }
        if (renameFile(from, to) || (copyFile(from, to) && deleteFile(from))) {
            return 0;
        }
        return -1;
    }

    /** The text of a file in the given character set; null when it can't be read. */
    public static String getTextFromFile(String path, String charset) throws java.io.UnsupportedEncodingException {
        byte[] bytes = readBytes(path);
        return bytes == null ? null : new String(bytes, charset);
    }

    public static void closeQuietly(Closeable closeable) {
        CursorUtils.closeQuietly(closeable);
    }

    // ---- hashes kept inside a file

    /**
     * Whether the file carries its own hash, so that it needn't be hashed whole. No file that the
     * program writes holds one, so callers hash the whole file.
     */
    public static boolean hasEmbeddedHash(String path) {
        return readEmbeddedHash(path) != null;
    }

    /** The hash that the file carries, or null when it carries none. */
    /** The MD5 of the file's content (its hash on the music cloud); null when it can't be read. */
    public static String getFileHash(String path) {
        return Md5Utils.getFileMd5(path);
    }

    /** The bytes of the header that holds a file's own hash; 0, as no file carries one. */
    public static final int extraHeaderSize = 0;

    public static String readEmbeddedHash(String path) {
        return null;
    }

    public static boolean supportsHashRead(String path) {
        return hasEmbeddedHash(path);
    }

    public static String readHash(String path) {
        return readEmbeddedHash(path);
    }

    /** The folder part of a path, ending with a separator, or "" when the path has none. */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    /** The file at path when it is there (a kept copy to use), or null. */
    public static File getCacheFile(String path) {
        File file = getFile(path);
        return file != null && file.isFile() && file.length() > 0 ? file : null;
    }

    /** The file manager's entry of the file at this path, or null when it keeps none. */
    public static com.zaltatro.common.filemanager.entity.KGFile loadFile(String path) {
        return com.zaltatro.common.filemanager.service.download.DownloadManager2.getFileByPath(path);
    }

    /** Whether the file manager keeps a copy (complete or partial) of the file under the hash to play from. */
    public static boolean isProxyCacheFile(String hash) {
        if (hash == null || hash.length() == 0) {
            return false;
        }
        com.zaltatro.common.filemanager.entity.KGFile file =
                com.zaltatro.common.filemanager.service.download.DownloadManager2.getFileByKey(hash.toLowerCase());
        com.zaltatro.common.filemanager.entity.PlayStreamInfo stream =
                com.zaltatro.common.filemanager.StreamFactory.makeStream(file, null);
        return stream != null && stream.isLocalStream();
    }
}
