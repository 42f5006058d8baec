package com.zaltatro.android.app.uiloader.core.gif;

import android.graphics.Movie;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Tells GIF images apart by name or by their "GIF8" header, and decodes them for playback. */
public class GifUtils {

    private GifUtils() {
    }

    /** True for a url or path whose name ends in ".gif", query and fragment left aside. */
    public static boolean isGifUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end).toLowerCase(Locale.US).endsWith(".gif");
    }

    /** A GIF by name, or a local file that starts with a GIF header. */
    public static boolean isGif(String pathOrUrl) {
        return isGifUrl(pathOrUrl) || isAnimatedImage(pathOrUrl);
    }

    /** True when the local file starts with the "GIF8" signature. */
    public static boolean isAnimatedImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The GIF at filePath as a Movie, or null when it can't be read. */
    public static Movie decodeGif(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return null;
        }
        return Movie.decodeFile(filePath);
    }
}
