/*
 * Decides whether a plugin bundle's dex has to be extracted again, and sorts plugin install
 * failures into category codes. Extraction is forced when bundle.dex is missing or when the
 * installed version code differs from the one stored by an earlier process. Otherwise h.c makes
 * the decision.
 */
package com.zaltatro.fanxing.support;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.storage.StorageUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.fanxing.util.FxLog;

import java.io.File;

import net.wequick.small.g_2;
import net.wequick.small.h;

public class PluginUtil {
    /**
     * -1 marks a value that is not loaded yet. Both values are then cached for the rest of the
     * process.
     */
    private static int lastVersionCode = -1;
    private static int currentVersionCode = -1;

    /**
     * 检查上一个版本和这个版本是否相同
     * @return true - 相同
     */
    public static boolean isEqualLastVersionCode() {
        // The stored value has to be read before the current code is written below. If the order
        // were reversed, the two would always be equal.
        if (lastVersionCode == -1)
            lastVersionCode = PreferenceUtils.getInt(KGCommonApplication.getContext(), "com.android.fanxing:lastVersionCode", 0);
        if (currentVersionCode == -1) {
            try {
                currentVersionCode = KGCommonApplication.getContext().getPackageManager().getPackageInfo(KGCommonApplication.getContext().getPackageName(), 0).versionCode;
                // Stores the new code at once, so within this process the cached values fix the
                // answer. For example, stored 100 and installed 101 give false on every call, and
                // the next process reads 101 and returns true.
                PreferenceUtils.putInt(KGCommonApplication.getContext(), "com.android.fanxing:lastVersionCode", currentVersionCode);
            } catch (Exception e) {
                // currentVersionCode stays -1, so the next call retries. This call returns false
                // unless -1 was stored.
                DebugLog.e(e);
                FxLog.d("FxPluginUtil", "isEqualLastVersionCode exception:" + e.getMessage());
            }

        }
        return lastVersionCode == currentVersionCode;
    }

    public static boolean needsBundleExtract(g_2 bundle) {
        String name = bundle.b();
        File fs = h.b().getFileStreamPath("storage");
        File libs = new File(fs, name);
        File dexPath = new File(libs, "bundle.dex");
        // Computed before the existence check, so the version preference is written even when the
        // dex is missing.
        boolean isUpgrade = !PluginUtil.isEqualLastVersionCode();
        if (!dexPath.exists()) return true;
        if (isUpgrade) return true;

        return h.c(name);
    }

    /**
     * classify error
     *
     * @return 错误的分类
     *  INSTALL_ERROR_REASON_DATA_NOTENOUGH = 1;
     *  INSTALL_ERROR_REASON_CLASS_NOT_FOUND = 2;
     *  INSTALL_ERROR_REASON_NULL_POINT = 3;
     *  INSTALL_ERROR_REASON_RUNTIME = 4;
     *  INSTALL_ERROR_REASON_OUT_OF_MEMORY = 5;
     *  INSTALL_ERROR_REASON_OTHER = 6;
     */
    public static String classifyError(Throwable e){
        // Low space outranks the exception type: with under 10 * 1024 KB (10 MB) free, any
        // throwable maps to "1".
        if(StorageUtil.getAvailableDataSize() < (10*1024)){
            return "1";
        } else if(e instanceof ClassNotFoundException){
            return "2";
        } else if(e instanceof NullPointerException){
            return "3";
        } else if(e instanceof RuntimeException){
            return "4";
        } else if(e instanceof OutOfMemoryError){
            return "5";
        } else{
            return "6";
        }
    }
}
