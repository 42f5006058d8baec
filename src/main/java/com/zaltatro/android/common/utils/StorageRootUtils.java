package com.zaltatro.android.common.utils;

import android.content.Context;
import android.os.Environment;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;
import java.util.ArrayList;

/** The roots of the device's storages: the primary (built-in) one first, then removable ones. */
public class StorageRootUtils {

    public static ArrayList<String> getStorageRoots() {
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
                int app = path.indexOf("/Android/");
                String root = app > 0 ? path.substring(0, app) : path;
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }
}
