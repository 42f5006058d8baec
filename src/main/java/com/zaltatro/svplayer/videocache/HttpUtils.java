package com.zaltatro.svplayer.videocache;

/**
 * Helpers for the addresses the video cache deals with.
 */
public class HttpUtils {
    /** Whether the path is an http or https address rather than a local file. */
    public static boolean isHTTPSource(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.trim().toLowerCase(java.util.Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
