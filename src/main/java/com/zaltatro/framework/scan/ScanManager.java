package com.zaltatro.framework.scan;

import android.media.MediaScannerConnection;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the music folders of ScanConfig.SCAN_FOLDERS for audio files (ScanFilterUtil) off the main
 * thread and hands them to the system's media scanner, so that the local music finds them; one scan
 * at a time, and stop() ends a running one.
 */
public class ScanManager {

    private static final ScanManager instance = new ScanManager();

    private volatile boolean scanning;
    private volatile boolean stopped;

    public static ScanManager getInstance() {
        return instance;
    }

    public synchronized void scan() {
        if (scanning) {
            return;
        }
        scanning = true;
        stopped = false;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> found = new ArrayList<>();
                    for (String folder : ScanConfig.SCAN_FOLDERS) {
                        collect(new File(StoragePaths.externalRoot, folder), found, 0);
                    }
                    if (!stopped && !found.isEmpty()) {
                        MediaScannerConnection.scanFile(KGCommonApplication.getContext(),
                                found.toArray(new String[0]), null, null);
                    }
                } finally {
                    scanning = false;
                }
            }
        });
    }

    private void collect(File dir, List<String> found, int depth) {
        File[] files = dir.listFiles();
        if (files == null || depth > 4) {
            return;
        }
        for (File file : files) {
            if (stopped) {
                return;
            }
            if (file.isDirectory()) {
                if (!ScanFilterUtil.containsExcludedFolder((file.getAbsolutePath() + "/").toLowerCase())) {
                    collect(file, found, depth + 1);
                }
            } else if (ScanFilterUtil.isAudioFile(file)) {
                found.add(file.getAbsolutePath());
            }
        }
    }

    /** Whether a scan runs now. */
    public boolean isScanning() {
        return scanning;
    }

    public void stop() {
        stopped = true;
    }
}
