package com.zaltatro.framework.service.ipc.core.remote;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.scan.ScanConfig;
import com.zaltatro.framework.scan.ScanFilterUtil;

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

    /**
     * Hands the audio files at path (a file, or the files of a folder, and of its subfolders when
     * recursive) to the system's media scanner. filterShort is the user's choice to keep short
     * audio out of the local music, which applies when the local music reads what was scanned.
     * Returns how many files went to the scanner, or -1 when nothing is at path.
     */
    public static long scan(String path, boolean filterShort, boolean recursive) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.exists() || KGCommonApplication.getContext() == null) {
            return -1;
        }
        List<String> found = new ArrayList<>();
        collect(file, recursive, found);
        if (!found.isEmpty()) {
            MediaScannerConnection.scanFile(KGCommonApplication.getContext(), found.toArray(new String[0]), null, null);
        }
        return found.size();
    }

    private static void collect(File file, boolean recursive, List<String> found) {
        if (file.isFile()) {
            if (ScanFilterUtil.isAudioFile(file)) {
                found.add(file.getAbsolutePath());
            }
            return;
        }
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isFile() || recursive) {
                collect(child, recursive, found);
            }
        }
    }

    /** A scan of chosen folders starts: the system's media scanner refreshes the audio folders first. */
    public static void onScanRequested() {
        scan();
    }
}
