package com.zaltatro.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Flags kept as small files ("true" or "false"), which survive a reset of the preferences. */
public class FlagFileUtils {

    public static boolean writeFlag(String path, boolean value) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(String.valueOf(value).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            DebugLog.e(e);
            return false;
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
