package com.zaltatro.android.support.archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip archive into a folder. */
public class FileUnzipper {

    /**
     * Unpacks every file of the archive into {@code destDir} and returns the path of the first
     * one; null when the archive holds no file.
     */
    public static String unzip(File archive, String destDir) throws IOException {
        File dir = new File(destDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        String first = null;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!(out.getCanonicalPath() + File.separator).startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside " + destDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
                if (first == null) {
                    first = out.getAbsolutePath();
                }
            }
        }
        return first;
    }
}
