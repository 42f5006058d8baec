/*
 * Serves two requests of the QueryRequest contract, and the two methods share no state. shareTo
 * hands a detection request to the KSServiceUtils singleton, going through its camera-permission
 * request first unless hasPermissions reports true. copyRawResource writes the bundled raw
 * resource R.raw.r into a file under StoragePaths.KS_MODEL_DIR. It returns that file's absolute
 * path, or null on any failure.
 */
package com.zaltatro.moduleks.service;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.android.common.utils.QueryRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
* @title: ks对外提供接口实现逻辑
*/
public final class KSModuleDelegate implements QueryRequest {

    public static final Companion Companion = new Companion();

    @Override
    public void shareTo(@Nullable String token, int type, @Nullable String name, @Nullable String idCard, @Nullable Activity activity) {
        // When hasPermissions is false the request goes to requestPermission, which calls
        // startDetect with the same arguments only after the grant.
        boolean hasPermissions = KSServiceUtils.getInstance().hasPermissions();
        if (DebugLog.enabled) {
            DebugLog.debug("KSModuleDelegate", "hasPermissions " + hasPermissions);
        }
        if (!hasPermissions) {
            KSServiceUtils.getInstance().requestPermission(token, type, name, idCard, activity);
        } else {
            KSServiceUtils.getInstance().startDetect(token, type, name, idCard);
        }
    }


    /**
     * 复制raw资源到指定路径 sdcard
     */
    @Nullable
    public final String copyRawResource(@NotNull Context context, @Nullable String outFileName) {
        FileOutputStream fos = null;
        InputStream is = null;

        // 先在sdcard创建一个存储目录
        File targetDir = new File(StoragePaths.KS_MODEL_DIR);
        // Null here means the directory was missing and could not be made, so nothing is written.
        if (!targetDir.exists() && !FileUtils2.ensureDir(StoragePaths.KS_MODEL_DIR)) {
            return null;
        }

        // 创建一个sdcard文件存储目标文件
        if (outFileName == null) {
            return null;
        }
        File outFile = new File(targetDir, outFileName);
        if (outFile.exists()) {
            outFile.delete();
        }

        String path;
        try {
            int len;
            byte[] buffer = new byte[1024];
            fos = new FileOutputStream(outFile);
            is = context.getResources().openRawResource(R.raw.r);

            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            path = outFile.getAbsolutePath();
            return path;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // This finally block also runs after the return above, so both streams are closed
            // before the path reaches the caller; a close failure is only printed.
            try {
                if (fos != null) {
                    fos.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        // Reached only after an exception in the copy, which is printed and swallowed.
        return null;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
