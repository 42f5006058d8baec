package com.zaltatro.common.scan;

import android.content.Context;
import android.os.Environment;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.scan.ScanConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the music scan walks: the device's storage roots (the primary one first, then each
 * removable one), and its filters (first of them, the folders that are never scanned).
 */
public class ScanManager {

    /** The storage roots, the primary first; each one once. */
    public static ArrayList<String> getStoragePaths() {
        ArrayList<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        Context context = KGCommonApplication.getContext();
        File[] dirs = context == null ? null : context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                String root = end > 0 ? path.substring(0, end) : path;
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }

    /** The scan's filters: [0] the set of folder fragments that are never scanned. */
    public static ArrayList<Object> getScanFilters() {
        ArrayList<Object> filters = new ArrayList<>();
        HashSet<String> excluded = new HashSet<>();
        for (String folder : ScanConfig.EXCLUDED_FOLDERS) {
            excluded.add(folder.toLowerCase());
        }
        filters.add(excluded);
        return filters;
    }
}
