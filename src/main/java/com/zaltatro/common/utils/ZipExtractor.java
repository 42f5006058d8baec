package com.zaltatro.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip into a folder, telling a callback its start, its progress (in per cent of the
 * entries), its end or its error (onStop is for an unpacking stopped before its end). Entries that would land outside the folder are refused.
 */
public class ZipExtractor {

    public interface ExtractCallback {
        void onStart();

        void onError(Exception e);

        void onProgress(int currentProgress);

        void onComplete();

        void onStop();
    }

    /**
     * Unpacks zipPath into destDir on the calling thread. deleteZip: the zip is deleted once all of
     * it is unpacked.
     */
    public void unzip(String zipPath, String destDir, ExtractCallback callback, boolean deleteZip) {
        if (callback != null) {
            callback.onStart();
        }
        ZipFile zip = null;
        try {
            File dest = new File(destDir).getCanonicalFile();
            dest.mkdirs();
            zip = new ZipFile(zipPath);
            int total = Math.max(1, zip.size());
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(dest.getPath() + File.separator)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    InputStream in = zip.getInputStream(entry);
                    try {
                        if (!FileUtils2.writeToFile(in, out.getPath())) {
                            throw new IOException("can't write " + out.getPath());
                        }
                    } finally {
                        FileUtils2.closeQuietly(in);
                    }
                }
                done++;
                if (callback != null) {
                    callback.onProgress(done * 100 / total);
                }
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (deleteZip) {
            new File(zipPath).delete();
        }
        if (callback != null) {
            callback.onComplete();
        }
    }
}
