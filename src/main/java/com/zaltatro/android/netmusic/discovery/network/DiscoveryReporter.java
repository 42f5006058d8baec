package com.zaltatro.android.netmusic.discovery.network;

import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the latest answer of a discovery request on disk, in the request's own folder, so that
 * the answer the page was built from can be looked at later. A newer answer replaces the older.
 */
public final class DiscoveryReporter {

    /** The file in the folder that holds the latest answer. */
    static final String LATEST = "latest.json";

    private DiscoveryReporter() {
    }

    public static void report(String dir, String content) {
        if (dir == null || content == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, LATEST));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            DebugLog.logException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
