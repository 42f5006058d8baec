/*
 * Gathers device, build, app and network facts for reporting, centred on a device identifier found
 * through a fallback chain. resolveDeviceIdInfo tries the phone's device id (plus IMEI/MEID
 * slots), then the Wi-Fi MAC, then a JSON record saved in preferences, then a plain saved id, then
 * a fallback id. It records which step supplied the value in DeviceIdInfo.material. Only a fresh
 * phone-derived id is written back to preferences, so later runs that can no longer read the
 * hardware can reuse it. Static fields hold per-process caches, and buildDeviceInfo bundles most
 * getters into one DiscoveryTagHelper.
 */
package com.zaltatro.android.support.dexfail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.DiscoveryTagHelper;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.ConfigValueReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * All members are static, and the caches below are shared by every caller in the process; only
 * cachedGitVersion is volatile.
 */
public class DeviceInfoUtils {

    /** 版本名称 */
    private static volatile String cachedGitVersion = "";
    /** 设备号缓存 */
    private static String cachedDeviceId;
    /** 渠道号缓存 */
    private static String cachedChannelId;

    /**
     * Fixed value; callers get no runtime switch from this method.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Looks at the "lib" folder under the app's data directory; true when it is absent, not a
     * directory, unlistable or has no entries.
     */
    public static boolean isLibDirEmpty() {
        try {
            File file = new File(KGCommonApplication.getContext().getApplicationInfo().dataDir + "/lib");
            boolean isEmpty = false;
            // Short-circuit order means list() is only consulted once the path is known to be a
            // directory.
            isEmpty = !file.isDirectory() || file.list() == null || file.list().length == 0;
            return isEmpty;
        } catch (Exception e) {
            Log.e("E",Log.getStackTraceString(e));
        }
        // Reached only after an exception, so a failed check reads as "not empty".
        return false;
    }

    /** 生成 uuid */
    public static String generateUuid() {
        // The 36-character UUID form loses its four hyphens, leaving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /** 获取系统版本 */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** 获取sdk版本 */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /** 获取网络类型 */
    public static String getNetworkType(Context context) {
        // The result is one of "unknown", "nonetwork", "wifi", "2G", "3G" or "4G"; a null context
        // or a failed service lookup gives "unknown".
        ConnectivityManager connectivityManager = null;
        if (context != null) {
            try {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String netType = "unknown";
        NetworkInfo networkInfo;
        if (connectivityManager == null) {
            return netType;
        }
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            return netType;
        } catch (OutOfMemoryError e) {
            return netType;
        }
        // A reachable service with no active network is reported separately from a lookup failure.
        if (networkInfo == null) {
            return "nonetwork";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Ethernet is reported as "wifi", so callers see a single non-cellular label.
        if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        }
        // context is non-null here, because a non-null connectivityManager can only come from a
        // non-null context.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType;
        // With no telephony service the cellular class defaults to "3G" rather than "unknown".
        if (telephonyManager == null) {
            netType = "3G";
        } else {
            networkType = telephonyManager.getNetworkType();
            // Constants are written as literals with their names beside them; any type not listed,
            // such as a newer radio type, falls to default, is logged and counts as "3G".
            switch (networkType) {
                case 0x00000003 /* TelephonyManager.NETWORK_TYPE_UMTS */:
                case 0x00000005 /* TelephonyManager.NETWORK_TYPE_EVDO_0 */:
                case 0x00000006 /* TelephonyManager.NETWORK_TYPE_EVDO_A */:
                case 0x00000008 /* TelephonyManager.NETWORK_TYPE_HSDPA */:
                case 0x00000009 /* TelephonyManager.NETWORK_TYPE_HSUPA */:
                case 0x0000000a /* TelephonyManager.NETWORK_TYPE_HSPA */:
                case 0x0000000c /* TelephonyManager.NETWORK_TYPE_EVDO_B */:
                case 0x0000000e /* TelephonyManager.NETWORK_TYPE_EHRPD */:
                case 0x0000000f /* TelephonyManager.NETWORK_TYPE_HSPAP */:
                case 0x00000011 /* TelephonyManager.NETWORK_TYPE_TD_SCDMA */:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
                case 0x00000001 /* TelephonyManager.NETWORK_TYPE_GPRS */:
                case 0x00000002 /* TelephonyManager.NETWORK_TYPE_EDGE */:
                case 0x00000004 /* TelephonyManager.NETWORK_TYPE_CDMA */:
                case 0x00000007 /* TelephonyManager.NETWORK_TYPE_1xRTT */:
                case 0x0000000b /* TelephonyManager.NETWORK_TYPE_IDEN */:
                    netType = "2G";
                    break;
                default:
                    Log.d("musicapp", "getNetworkType returns a unknown value:" + networkType);
                    netType = "3G";
                    break;
            }
        }
        return netType;
    }

    /**
     * 获取平台<br>
     * <br>
     * 默认值：<br>
     * 0<br>
     *
     * @param context
     */
    public static String getPlatform(Context context) {
        // The raw resource is decoded as GB2312; an empty or unreadable resource leaves the
        // default "0".
        String platform = "0";
        String fileContent = readRawResource(context, R.raw.platform, "GB2312");
        if (!TextUtils.isEmpty(fileContent)) {
            platform = fileContent;
        }
        return platform;
    }

    /**
     * @param fileId   e.g,-->  R.raw.platform
     * @param encoding e.g. GB2312
     */
    public static String readRawResource(final Context context, int fileId, String encoding) {
        // Returns "" when the resource cannot be opened or a read fails, otherwise the whole
        // content decoded with the given encoding.
        String fileContent = "";
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(fileId);
        } catch (Exception e) {
            is = null;
        }
        if (is != null) {
            // 1024 is only the starting capacity; the buffer grows as bytes are appended.
            ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(1024);
            try {
                int currentByte = -1;
                // read() yields one byte as 0–255 or -1 at end of stream, so the loop stops only
                // at the end and copies every byte.
                while ((currentByte = is.read()) != -1) {
                    arrayBuffer.append(currentByte);
                }
                fileContent = EncodingUtils.getString(arrayBuffer.toByteArray(), encoding);
            } catch (IOException e) {
                return "";
            } finally {
                // Closing runs on both the success and the IOException path; a failing close is
                // ignored.
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return fileContent;
    }

    /**
     * 获取机型<br>
     * <br>
     * 默认值：<br>
     * Build.MODEL<br>
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取当前版本号<br>
     * <br>
     * 默认值：<br>
     * 1<br>
     *
     * @param context
     */
    public static int getVersionCode(Context context) {
        // Stays 1 when the package lookup throws.
        int versionCode = 1;
        try {
            String packageName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static String getGitVersion() {
        // Pads the hex form with seven zeros and keeps the last seven characters; e.g. gitVersion
        // 0xabc gives "0000000abc", then "0000abc", while longer values keep only their low seven
        // hex digits.
        String retVal = "0000000" + Integer.toHexString(KGCommonApplication.gitVersion);
        return retVal.substring(retVal.length() - 7, retVal.length());
    }

    /**
     * 获取IMSI
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId() {
        // Stays "" unless the SIM reports ready and the call returns non-null; only
        // SecurityException is caught and logged, other exceptions reach the caller.
        String subscriberId = "";
        try {
            TelephonyManager manager = (TelephonyManager) KGCommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                subscriberId = manager.getSubscriberId();
                if (subscriberId == null)
                    subscriberId = "";
            }
        } catch (SecurityException e) {
            DebugLog.logException(e);
        }
        return subscriberId;
    }

    /**
     * 获取IMEI
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context... contexts) {
        // Delegates with caching on, so repeated calls reuse the first resolved DeviceIdInfo.
        String imei = getImei(true, contexts);
        return imei;
    }

    /**
     * On API 28 and below the id is read directly and stored as the auto-saved IMEI when
     * non-empty; above that only the stored value is read.
     */
    public static String getDeviceId(boolean doCache) {
        if (cachedDeviceId != null && doCache) {
            return cachedDeviceId;
        }

        String content = "";
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
            try {
                content = SecretAccess.getDeviceId();
                if (!TextUtils.isEmpty(content)) {
                    PreferenceStore.setAutoSaveImei(content);
                }
            } catch (Throwable e) {
                DebugLog.logException(e);
            }
        } else {
            content = PreferenceStore.getAutoSaveImei();
        }

        // The cache is normalised so null becomes ""; because "" is non-null, a later doCache call
        // returns it without retrying.
        cachedDeviceId = content;
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = "";
        }

        return content;
    }

    /**
     * 获取设备号（imei / meid 等）
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(boolean doCache, Context... contexts) {
        // The deviceId comes from the full fallback chain in resolveDeviceIdInfo, with caching
        // controlled by doCache.
        DeviceIdInfo deviceIdInfo = resolveDeviceIdInfo(doCache);
        return deviceIdInfo.deviceId;
    }


    /**
     * 获取imei / meid 等信息
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static DeviceIdInfo resolveDeviceIdInfo(boolean doCache) {
        // A cached instance is returned only when doCache is set and an earlier doCache call
        // stored one.
        if (doCache && DeviceIdInfo.cachedInstance != null) {
            return DeviceIdInfo.cachedInstance;
        }

        String content = "";
        boolean fromFileCache = false;
        int material = 0;
        String[] imeiInfo = null;
        boolean validPhonePermission = false;
        // Direct hardware ids are only tried on API 28 or lower and with the read-phone-state
        // permission; both flags also gate the Wi-Fi step.
        boolean suitable = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P;
        validPhonePermission = PermissionHandler.hasReadPhoneStatePermission();
        if (suitable) {
            if (validPhonePermission) {
                try {
                    content = SecretAccess.getDeviceId();
                    material = 1;
                    // If getDeviceId throws, material stays 0 and content stays empty, so the
                    // chain moves on; material 0 is always replaced by a later step.
                    imeiInfo = getImeiMeidArray();
                } catch (Exception e) {
                }
            }
        }

        // 取不到设备号时改用 wifi mac
        if (TextUtils.isEmpty(content) && suitable && validPhonePermission) {
            try {
                WifiInfo wifiInfo = SecretAccess.getWifiConnectionInfo();
                if (wifiInfo != null) {
                    content = wifiInfo.getMacAddress();
                    // A MAC carries no IMEI/MEID detail, so any array gathered above is dropped.
                    imeiInfo = null;
                    material = 2;
                }
            } catch (Exception e) {
            }
        }

        // The all-"02" MAC is treated as no id, so the saved JSON record is preferred, then the
        // plain saved IMEI with material 3; both mark the result as read from storage.
        if (TextUtils.isEmpty(content) || "02:00:00:00:00:00".equals(content)) {
            DeviceIdInfo info = DeviceIdInfo.fromJson(PreferenceStore.getRichImei());
            if (info != null) {
                content = info.deviceId;
                material = info.material;
                imeiInfo = info.imeiArray;
            } else {
                content = PreferenceStore.getAutoSaveImei();
                imeiInfo = null;
                material = 3;
            }
            if (DebugLog.isDebug)
                DebugLog.debug("devinfo", "getIMEI2=: " + content);
            fromFileCache = true;
        }
        // Last resort when every source above gave nothing: the fallback id with material 4, not
        // marked as from storage.
        if (TextUtils.isEmpty(content)) {
            content = PreferenceManager2.getInstance().getFallbackDeviceId();
            fromFileCache = false;
            material = 4;
            imeiInfo = null;
        }
        // The constructor copies imeiInfo only when it has exactly four entries; otherwise the
        // four slots stay null.
        DeviceIdInfo info = new DeviceIdInfo(content, fromFileCache, material, imeiInfo);
        if (doCache) {
            DeviceIdInfo.cachedInstance = info;
        }
        // Only a live material 1 result is persisted; a record restored from JSON keeps material 1
        // but has fromFileCache true, so it is not rewritten.
        if (material == 1 && !fromFileCache) {
            //成功获取，才保存imei到sp
            PreferenceStore.setAutoSaveImei(content);
            PreferenceStore.setRichImei(info.toJson());
        }
        return info;
    }

    private static String[] getImeiMeidArray() {
        // Slots 0–1 hold the IMEIs of SIM slots 0 and 1, and slots 2–3 the MEIDs.
        String[] imeiInfo = new String[4];
        // Each pair has its own try, so an IMEI failure does not stop the MEID reads; if the first
        // call of a pair throws, both entries of that pair stay null.
        try {
            imeiInfo[0] = SecretAccess.getImei(0);
            imeiInfo[1] = SecretAccess.getImei(1);
        } catch (Throwable e) {
        }

        try {
            imeiInfo[2] = SecretAccess.getMeid(0);
            imeiInfo[3] = SecretAccess.getMeid(1);
        } catch (Throwable e) {
        }

        return imeiInfo;
    }


    /**
     * 对term摘要后，将16进制结果转为10进制
     *
     * @param term
     */
    public static String hexToDecimal(String term) {
        // Starts at zero so any failure returns the sum built up to that point, which is "0" if
        // the digest itself fails.
        BigInteger theJ = new BigInteger("0");
        try {
            String idx = "16";
            BigInteger n = new BigInteger(idx);
            Md5Utils algorithm = new Md5Utils();
            // The digest is taken as a hex string, and each character adds its value times
            // 16^(position from the right); e.g. "1f" gives 1·16 + 15 = 31.
            String k = algorithm.digest(term);
            term = k;
            int j = term.length();
            int i = 0;
            while (i < j) {
                BigInteger e = new BigInteger("" + term.charAt(i), 16);
                theJ = theJ.add(e.multiply(n.pow(j - 1 - i)));
                i++;
            }
            return theJ.toString();
        } catch (Exception e) {
        }
        return theJ.toString();
    }

    public static long getCoverInstallDate(Context context) {
        // Reads the "setting" preferences file; 0 means the value was never written.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return mSharedPreferences.getLong("coverInstallDateTemp", 0L);
    }

    /**
     * 获取Build出的相关信息
     */
    public static String getBuildInfo() {
        // One "name=value" per field, separated by CRLF and ending with a blank line.
        String buildInfo = "Build.ID=" + Build.ID + "\r\n" + "Build.DISPLAY=" + Build.DISPLAY + "\r\n" + "Build.BOARD=" + Build.BOARD + "\r\n"
                + "Build.BRAND=" + Build.BRAND + "\r\n" + "Build.CPU_ABI=" + Build.CPU_ABI + "\r\n" + "Build.DEVICE=" + Build.DEVICE + "\r\n"
                + "Build.FINGERPRINT=" + Build.FINGERPRINT + "\r\n" + "Build.HOST=" + Build.HOST + "\r\n" + "Build.MANUFACTURER="
                + Build.MANUFACTURER + "\r\n" + "Build.MODEL=" + Build.MODEL + "\r\n" + "Build.PRODUCT=" + Build.PRODUCT + "\r\n" + "Build.TAGS="
                + Build.TAGS + "\r\n" + "Build.TIME=" + Build.TIME + "\r\n" + "Build.TYPE=" + Build.TYPE + "\r\n" + "Build.USER=" + Build.USER
                + "\r\n\r\n";
        return buildInfo;
    }

    public static String getChannel(Context context) {
        // Same value and cache as getChannelId.
        return getChannelId(context);
    }

    /**
     * 读取文件的全部字节
     *
     * @param strFilePath
     * @return byte[]
     */
    public static byte[] readFileBytes(String strFilePath) {
        // Returns null for a missing file or any exception; otherwise a buffer sized from the file
        // length.
        FileInputStream fis = null;
        File file = null;
        byte[] fileData = null;
        try {
            file = new File(strFilePath);
            if (!file.exists()) {
                return null;
            }
            fileData = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            // A single read call fills the buffer; a negative result is only logged and the buffer
            // is still returned.
            int ret = fis.read(fileData);
            if (ret < 0) {
                Log.e("InfoUtils", "getFileData read failed ret: " + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileData = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileData;
    }

    /**
     * 获取渠道信息
     *
     * @param context
     */
    public static String getChannelId(Context context) {
        // Read once per process, with "201" passed to the config reader; a null result leaves the
        // cache empty, so the next call reads again.
        if (cachedChannelId == null) {
            cachedChannelId = ConfigValueReader.readChannelConfig(context, "201");
        }
        return cachedChannelId;
    }


    /**
     * 获取版本名称
     */
    public static final String getVersionName() {
        // A non-empty cached value is returned at once without touching the config.
        if (!TextUtils.isEmpty(cachedGitVersion))
            return cachedGitVersion;

        // Without an application context the hex git version is returned but not cached, so a
        // later call can still read the config.
        if (KGCommonApplication.getContext() == null)
            return getGitVersion();

        cachedGitVersion = ConfigValueReader.readStringConfig(KGCommonApplication.getContext(), "git_version");
        // A missing config value is stored as "0000000", so later calls skip the lookup.
        if (TextUtils.isEmpty(cachedGitVersion))
            cachedGitVersion = "0000000";
        return cachedGitVersion;
    }

    /**
     * 获取OEM
     *
     * @param ctx
     */
    public static String getOem(Context ctx) {
        String fileContent = "";
        // Unlike getPlatform there is no default; a missing resource yields "".
        fileContent = readRawResource(ctx, R.raw.oem, "GB2312");
        return fileContent;
    }

    /**
     * 获取屏幕宽高
     *
     * @param context
     */
    public static int[] getScreenSize(Context context) {
        // A null context falls back to the application context; sizes are pixels with width first.
        if (context == null) {
            context = KGCommonApplication.getContext();
        }
        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int v[] = {dm.widthPixels, dm.heightPixels};
        return v;
    }

    public static DiscoveryTagHelper buildDeviceInfo(Context context) {
        String platform, oem, channel, version_code, os_version, model, imei, imsi, network, size;
        int sdk_version;

        // Each field comes from the getters above, so the same defaults apply, e.g. platform "0"
        // and network "unknown".
        platform = getPlatform(context);
        oem = getOem(context);
        channel = getChannel(context);
        version_code = String.valueOf(getVersionCode(context));
        os_version = getOsVersion();
        sdk_version = getSdkVersion();
        model = getModel();
        // Resolves the device id with caching on, so it matches later getImei calls in this
        // process.
        imei = getImei(context);
        imsi = getSubscriberId();
        network = getNetworkType(context);
        int[] screenSize = getScreenSize(context);
        // Formatted as width*height, e.g. 1080 and 2340 give "1080*2340".
        size = screenSize[0] + "*" + screenSize[1];
        return new DiscoveryTagHelper(platform, oem, channel, version_code,
                os_version, sdk_version, model, imei, imsi, network, size);
    }

    /**
     * 检查网络状态
     *
     * @param context
     */
    public static boolean isNetworkAvailable(Context context) {
        // For the labels getNetworkType returns, endsWith matches only the exact strings, so this
        // is true for "wifi" and every cellular label.
        return !"unknown".endsWith(getNetworkType(context)) && !"nonetwork".endsWith(getNetworkType(context));
    }

    /**
     * Immutable result of resolveDeviceIdInfo, also stored in preferences as JSON so a later run
     * can restore it.
     */
    public static class DeviceIdInfo {
        public final String deviceId;
        public final boolean fromFileCache;
        public final int material; //获取来源 1权限 2wifimac 3sp 4备用id
        /**
         * Always four entries, copied from the constructor input only when that input has exactly
         * four; otherwise all stay null.
         */
        public final String[] imeiArray = new String[4]; //imei0, imei1, meid0, meid1
        /**
         * Written by resolveDeviceIdInfo when called with doCache, and never cleared here.
         */
        private static DeviceIdInfo cachedInstance;


        /**
         * Private, so instances come only from resolveDeviceIdInfo and fromJson.
         */
        private DeviceIdInfo(String deviceId, boolean fromFileCache, int material, String[] imeiArray) {
            this.deviceId = deviceId;
            this.fromFileCache = fromFileCache;
            this.material = material;
            if (imeiArray != null && imeiArray.length == this.imeiArray.length) {
                System.arraycopy(imeiArray, 0, this.imeiArray, 0, imeiArray.length);
            }
        }

        /**
         * Empty or null entries become the text "null" and entries are joined by "@"; e.g. {"a",
         * null, "b", ""} gives "a@null@b@null".
         */
        private static String joinImeis(String[] arr) {
            StringBuilder sb = new StringBuilder();
            for (String data : arr) {
                if (TextUtils.isEmpty(data))
                    data = "null";
                sb.append(data);
                sb.append("@");
            }
            // Removes the trailing "@"; this needs a non-empty array, which the fixed four slots
            // provide.
            sb.deleteCharAt(sb.length()-1);
            return sb.toString();
        }

        /**
         * Empty input gives null; the "null" placeholders keep every part non-empty, so split
         * keeps four parts and the constructor's length check passes.
         */
        private static String[] splitImeis(String delim) {
            if (TextUtils.isEmpty(delim))
                return null;

            return delim.split("@");
        }


        @Override
        public String toString() {
            // Same text as toJson, so logged objects show the stored form.
            return toJson();
        }

        public String toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("content", deviceId);
                obj.put("fromFileCache", fromFileCache);
                obj.put("material", material);
                // The array is flattened with joinImeis, so it can be read back through
                // splitImeis.
                obj.put("materialDetail", joinImeis(imeiArray));
            } catch (Exception e) {
                // On a put failure the keys added so far are still serialised.
                e.printStackTrace();
            }
            return obj.toString();
        }

        public static DeviceIdInfo fromJson(String json) {
            DeviceIdInfo info;
            try {
                JSONObject obj = new JSONObject(json);
                // content, fromFileCache and material are required, and malformed or missing input
                // is logged and gives null; materialDetail is optional, and an absent one leaves
                // all four slots null.
                info = new DeviceIdInfo(obj.getString("content"), obj.getBoolean("fromFileCache"), obj.getInt("material"), splitImeis(obj.optString("materialDetail")));
            } catch (Exception e) {
                DebugLog.logException(e);
                info = null;
            }
            return info;
        }


    }
}
