/*
 * Reads the install state, signature MD5, version name and version code of other packages through
 * LogPrefix, using the app context from SdkEnv. A null package name gives false, "0.0.0" or 0. The
 * signature and version queries also catch lookup failures and return those values. Static fields
 * are set once, when the class is initialized.
 */
package talvarix.internal;

import android.os.Environment;

import java.io.File;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * 插件辅助工具
 */
@SdkMark(code = 58)
public final class PluginUtil
{
    private static int state;
    private static final String sessionId;
    public static final String downloadDir;

    static
    {
        SdkLoadIndicator_58.trigger();
        state = 0;
        // Fixed for the life of the loaded class: the prefix plus the load time in milliseconds.
        sessionId = "WVSession_" + System.currentTimeMillis();
        // Absolute path of kc_d directly under external storage, computed once at class
        // initialization.
        downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kc_d";
    }

    /**
     * Empty body; calling it forces class initialization, so the static block runs at a moment the
     * caller chooses.
     */
    public static void init()
    {
    }

    /**
     * 判断插件是否已经安装
     *
     * @param pkgName 插件包名
     * @return 未安装（或安装信息无法获取）返回false，已安装返回true
     */
    public static boolean isInstalled(String pkgName)
    {
        if (pkgName == null)
        {
            return false;
        }

        return LogPrefix.isPackageInstalled(SdkEnv.getAppContext(), pkgName);
    }

    /**
     * 判断插件签名是否与提供的一致
     *
     * @param pkgName      插件包名
     * @param signatureMD5 签名的MD5值，大小写不敏感
     * @return 未安装（或安装信息无法获取）返回false，签名不一致返回false，一致返回true
     */
    public static boolean hasSignature(String pkgName, String signatureMD5)
    {
        if (pkgName == null || signatureMD5 == null)
        {
            return false;
        }

        try
        {
            // A null result or any exception here leads to false.
            PluginInfo pluginInfo = LogPrefix.getPackageInfo(SdkEnv.getAppContext(), pkgName, 16);
            if (pluginInfo != null)
            {
                // The stored value is normalized by formatValue before the case-insensitive
                // comparison.
                String actualSignatureMD5 = PluginInfo.formatValue(pluginInfo.data.get("signatureCermMD5"));
                return signatureMD5.equalsIgnoreCase(actualSignatureMD5);
            }
        }
        catch (Throwable ignored)
        {

        }

        return false;
    }

    /**
     * 获取插件版本名称，无法获取的时候返回"0.0.0"
     *
     * @param pkgName 插件包名
     * @return 版本名称，无法获取的时候返回"0.0.0"
     */
    public static String getVersionName(String pkgName)
    {
        if (pkgName == null)
        {
            return "0.0.0";
        }

        try
        {
            // A null package info makes this call throw; the exception is caught and "0.0.0" is
            // returned.
            return LogPrefix.getPackageInfo(SdkEnv.getAppContext(), pkgName, 8).getVersionName();
        }
        catch (Throwable ignored)
        {
        }

        return "0.0.0";
    }

    /**
     * 获取插件版本号，无法获取得时候返回0
     *
     * @param pkgName 插件包名
     * @return 版本号，无法获取得时候返回0
     */
    public static int getVersionCode(String pkgName)
    {
        if (pkgName == null)
        {
            return 0;
        }

        try
        {
            PluginInfo pluginInfo = LogPrefix.getPackageInfo(SdkEnv.getAppContext(), pkgName, 8);

            // A missing value returns 0; a value that is not an Integer makes the cast throw,
            // which also ends in 0.
            Object code = pluginInfo.data.get("versionCode");
            if (code != null)
            {
                return (Integer) code;
            }
        }
        catch (Throwable ignored)
        {
        }

        return 0;
    }
}
