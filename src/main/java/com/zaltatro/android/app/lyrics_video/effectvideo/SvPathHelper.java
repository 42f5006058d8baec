/*
 * Builds file paths under a fixed sv/drafts folder on external storage, creating the folder on
 * demand before handing out a path.
 */
package com.zaltatro.android.app.lyrics_video.effectvideo;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class SvPathHelper {

     static String rootDir = Environment.getExternalStorageDirectory().toString() + File.separator +
            "kugou" + File.separator + "sv" + File.separator;
     static String draftsDir = rootDir + "drafts" + File.separator;

    public static String getTempCoverPath() {
        ensureDirExists(draftsDir);
        // The same path is returned on every call.
        return draftsDir + "temp.jpg";
    }

    public static String createVideoPath() {
        ensureDirExists(draftsDir);
        // A random UUID name keeps each new video path distinct from earlier drafts.
        String fileName = UUID.randomUUID() + ".mp4";
        return draftsDir + fileName;
    }

    private static void ensureDirExists(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }


}
