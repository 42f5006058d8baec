/*
 * Deletes locally cached gift animation folders on a background executor. processFxGiftResourceDir
 * picks the scope from the current user level: at zero or below it wipes the big-gift folder and
 * both animation folders; above zero it wipes only the temporary one. Folder locations come from
 * getResourceDir, which names each folder by the MD5 of a fixed word and places it under external
 * app files when usable, else internal files. deleteRecursively removes each tree depth-first.
 * Every step swallows its exceptions, so a failed lookup or deletion leaves files in place without
 * surfacing an error.
 */
package com.zaltatro.fanxing.allinone.watch.gift;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.fanxing.allinone.base.thread.executor.AppExecutor;
import com.zaltatro.fanxing.core.common.utils.SdkVersionUtils;
import com.zaltatro.fanxing.user.UserLevelManager;

import java.io.File;

public class GiftResourceHelper {
    /**
     * Gives the absolute path of the "anim" folder, or "" if the lookup throws.
     */
    private static String getAnimDir(Context context) {
        try {
            File cachePath = getResourceDir(context, Md5Utils.md5("anim"));
            if (cachePath == null) {
                return "";
            }
            return cachePath.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as getAnimDir but for the "animTmp" folder, which the level-above-zero path clears.
     */
    private static String getAnimTmpDir(Context context) {
        try {
            File cachePath = getResourceDir(context, Md5Utils.md5("animTmp"));
            if (cachePath == null) {
                return "";
            }
            return cachePath.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void processFxGiftResourceDir(Context context) {
        Log.d("TestAnimDownload", "FAGiftHelper processFxGiftResourceDir");

        try {
            // Any Throwable from reading the level is ignored, so in that case nothing is cleared.
            if (UserLevelManager.getInstance().getLevel() <= 0)
                clearAllResourceDir(context);
            else
                clearTempResourceDir(context);
        } catch (Throwable ignored) {
        }
    }

    //在后台清掉旧礼物目录、anim目录和animTmp目录
    private static void clearAllResourceDir(final Context context) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("TestAnimDownload", "FAGiftHelper clearAllResourceDir");
                    // The three deletions run in order inside one try. An exception in an earlier
                    // one skips the later ones, though deleteRecursively catches its own
                    // exceptions.
                    deleteRecursively(new File(StoragePaths.kanBigGiftDir));
                    deleteRecursively(new File(getAnimDir(context)));
                    deleteRecursively(new File(getAnimTmpDir(context)));
                } catch (Throwable ignored) {
                }
            }
        });
    }


    //在后台只清掉animTmp目录
    private static void clearTempResourceDir(final Context context) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("TestAnimDownload", "FAGiftHelper clearTempResourceDir");
                try {
                    // Only the temporary folder is removed here; the anim and big-gift folders
                    // stay.
                    deleteRecursively(new File(getAnimTmpDir(context)));
                } catch (Throwable ignored) {
                }
            }
        });
    }

    private static File getResourceDir(Context context, String fileName) {
        try {
            File cacheDir = context.getExternalFilesDir(null);
            final String cachePath;
            // && binds tighter than ||, so internal storage is used when cacheDir is null, or when
            // external storage is not mounted and useExternalStorage returns true. For example,
            // with storage mounted and cacheDir non-null the external path is chosen.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && useExternalStorage() || cacheDir == null) {
                cachePath = context.getFilesDir().getAbsolutePath();
            } else {
                cachePath = cacheDir.getAbsolutePath();
            }
            return new File(cachePath + File.separator + fileName);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only after an exception above; falls back to the internal files folder.
        return new File(context.getFilesDir(), fileName);
    }

    @TargetApi(9)
    private static boolean useExternalStorage() {
        // From API 9 on, the answer follows whether external storage is removable. Older levels
        // are treated as removable.
        if (SdkVersionUtils.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * Children are deleted before their parent because File.delete cannot remove a non-empty
     * directory. A null from list(), such as an I/O error, leaves the folder untouched.
     */
    private static void deleteRecursively(File file) {
        try {
            if (file == null || !file.exists()) return;
            if (!file.isDirectory()) {
                file.delete();
                return;
            }
            String[] childFilePaths = file.list();
            if (childFilePaths == null) {
                return;
            }

            File childFile;
            for (int i = 0; i < childFilePaths.length; i++) {
                childFile = new File(file, childFilePaths[i]);
                if (childFile.isDirectory()) {
                    deleteRecursively(childFile);
                } else {
                    childFile.delete();
                }
            }
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
