package com.zaltatro.common.filemanager;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;

/** Makes the app's own folders on the external storage when the main screen starts. */
public class FileManagerHelper {

    private static final FileManagerHelper instance = new FileManagerHelper();

    public static FileManagerHelper getInstance() {
        return instance;
    }

    public void init() {
        String[] dirs = {StoragePaths.mixesDir, StoragePaths.logDir, StoragePaths.lyricFontDir, StoragePaths.audioDataDir};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.isDirectory() && !file.mkdirs() && DebugLog.enabled) {
                DebugLog.info("FileManagerHelper", "cannot make " + dir);
            }
        }
    }
}
