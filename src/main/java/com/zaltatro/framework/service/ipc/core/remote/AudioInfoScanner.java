package com.zaltatro.framework.service.ipc.core.remote;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.scan.ScanConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has the audio folders of the storage scanned again (after the SD card comes back): every
 * folder of ScanConfig.SCAN_FOLDERS that exists on the external storage goes to the system's
 * media scanner.
 */
public class AudioInfoScanner {

    /** Returns how many folders were handed to the scanner. */
    public static int scan() {
        File root = Environment.getExternalStorageDirectory();
        if (root == null || KGCommonApplication.getContext() == null) {
            return 0;
        }
        List<String> paths = new ArrayList<>();
        for (String folder : ScanConfig.SCAN_FOLDERS) {
            File dir = new File(root, folder);
            if (dir.isDirectory()) {
                paths.add(dir.getAbsolutePath());
            }
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(KGCommonApplication.getContext(), paths.toArray(new String[0]), null, null);
        }
        return paths.size();
    }

    /** A scan of chosen folders starts: the system's media scanner refreshes the audio folders first. */
    public static void onScanRequested() {
        scan();
    }
}
