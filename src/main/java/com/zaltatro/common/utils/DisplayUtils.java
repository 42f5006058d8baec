package com.zaltatro.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.immersive.ImmersiveHelper;

import java.util.Arrays;
import java.util.List;

/**
 * The device and the screen: sizes in dp, the screen, versions and ids of the app and the device,
 * the network, free storage, and a few view helpers that the screens share.
 */
public class DisplayUtils {

    /** Storage below this many MB counts as full. */
    public static final long MIN_FREE_SPACE_MB = 50;

    public static final int PLATFORM_ANDROID = 1;

    // ---- dp to px

    public static int dip2px(Context context, float dp) {
        return SystemUtils.dip2px(context, dp);
    }

    public static int dip2px(float dp) { return SystemUtils.dip2px(null, dp); }
    public static int dpToPx(float dp) { return dip2px(dp); }
    public static int dp2px(float dp) { return dip2px(dp); }
    public static int dipToPx(float dp) { return dip2px(dp); }
    public static int dp(float dp) { return dip2px(dp); }
    public static int dipToPixels(float dp) { return dip2px(dp); }
    public static int dipToPixel(float dp) { return dip2px(dp); }
    public static int dpToPixel(float dp) { return dip2px(dp); }
    public static int c(float dp) { return dip2px(dp); }
    public static int toPx(float dp) { return dip2px(dp); }
    public static int scaledDimension(float dp) { return dip2px(dp); }
    public static int dp2pxNoContext(float dp) { return dip2px(dp); }
    public static int dipToPxNoContext(float dp) { return dip2px(dp); }
    public static int dpToPxNoContext(float dp) { return dip2px(dp); }
    public static int dp2pxGlobal(float dp) { return dip2px(dp); }
    public static int dpToPxDefault(float dp) { return dip2px(dp); }
    public static int dipToPxByDensity(float dp) { return dip2px(dp); }
    public static int dipToPx(Context context, float dp) { return dip2px(context, dp); }
    public static int dpToPx(Context context, float dp) { return dip2px(context, dp); }
    public static int dp2px(Context context, float dp) { return dip2px(context, dp); }
    public static int dipToPixels(Context context, float dp) { return dip2px(context, dp); }
    public static int dpToPxSize(Context context, float dp) { return dip2px(context, dp); }
    public static int a(Context context, float dp) { return dip2px(context, dp); }

    public static float dip2pxFloat(Context context, float dp) {
        return dp * SystemUtils.metrics(context).density;
    }

    /** The screen's density (1.0 at 160 dpi). */
    public static float getDensity() {
        return SystemUtils.metrics(null).density;
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * SystemUtils.metrics(context).scaledDensity + 0.5f);
    }

    // ---- the screen

    public static int getScreenWidth(Context context) { return SystemUtils.metrics(context).widthPixels; }
    public static int getScreenWidth() { return getScreenWidth(null); }
    public static int getScreenHeight(Context context) { return SystemUtils.metrics(context).heightPixels; }
    public static int getScreenHeight() { return getScreenHeight(null); }
    public static int getDisplayWidth(Context context) { return getScreenWidth(context); }
    public static int getDisplayHeight() { return getScreenHeight(null); }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) { return SystemUtils.getScreenSize(context); }
    public static int[] screenSize(Context context) { return getScreenSize(context); }
    public static int[] getDisplaySize(Context context) { return getScreenSize(context); }

    /** The display's full size in pixels, system bars included: {width, height}. */
    public static int[] getPhysicalScreenSize(Context context) {
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        ((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return new int[] {dm.widthPixels, dm.heightPixels};
    }

    /** A device with memory to spare: not a low-RAM one, and its apps may take 256 MB or more. */
    /** Whether the device can take the heavier features (hot mode): any device that isn't a low-RAM one. */
    /** Whether the device can run the KTV (sing-along) feature, which records and mixes audio: as isDeviceSupported. */
    public static boolean isKtvSupported() {
        return isDeviceSupported();
    }

    public static boolean isDeviceSupported() {
        Context context = SystemUtils.getApplicationContext();
        android.app.ActivityManager am = context == null ? null
                : (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && !am.isLowRamDevice();
    }

    /** Tells the user that the app's services are still starting (the playback service is not bound yet). */
    public static void showServiceNotReadyTip(Context context) {
        ToastUtils.show(context, "服务未就绪，请稍后再试");
    }

    /** Whether the system has a dark (night) theme of its own, which came with Android 10. */
    public static boolean isNightModeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The screen is of high density (xhdpi or finer). */
    public static boolean isHighDensity() {
        return SystemUtils.metrics(null).densityDpi >= android.util.DisplayMetrics.DENSITY_XHIGH;
    }

    public static boolean isHighEndDevice() {
        Context context = SystemUtils.getApplicationContext();
        android.app.ActivityManager am = context == null ? null
                : (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && !am.isLowRamDevice() && am.getMemoryClass() >= 256;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            context = SystemUtils.getApplicationContext();
        }
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(context, 24);
    }

    public static int getStatusBarHeight() { return getStatusBarHeight(null); }

    /** The settings an in-app web page needs to run its scripts: JavaScript and DOM storage on. */
    public static void setupWebView(com.tencent.smtt.sdk.WebView webView) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    /** As setupWebView, and with fileAccess the page may read local files (a mini app's unpacked package). */
    public static void setupWebView(com.tencent.smtt.sdk.WebView webView, boolean fileAccess) {
        setupWebView(webView);
        if (webView != null) {
            webView.getSettings().setAllowFileAccess(fileAccess);
        }
    }

    /** The sign-in screen opens on the QR code page (setting qrcode_login_preferred). */
    public static boolean isQRCodeLoginPreferred() {
        return com.zaltatro.common.config.ConfigManager.getInstance()
                .getBoolean(new com.zaltatro.common.config.ConfigKey("qrcode_login_preferred"), false);
    }

    /** A title bar is 48dp high, below the status bar. */
    public static int getTitleBarHeight(Context context) { return dip2px(context, 48); }
    public static int getTitleBarHeight() { return getTitleBarHeight(null); }

    /** The top of a page that its content starts below: the status bar and the title bar. */
    public static int getTopBarHeight(Context context) { return getStatusBarHeight(context) + getTitleBarHeight(context); }
    public static int getTopBarHeight() { return getTopBarHeight(null); }

    /** Where a page's content starts below its title bar: the bar, and the status bar on an immersive page. */
    public static int getContentTopMargin(Context context) { return getImmersiveOffset(context) + getTitleBarHeight(context); }

    /** The screen's width class: 0 from 360dp across on, 1 for a narrower screen. */
    public static int getScreenSizeType(Context context) {
        android.util.DisplayMetrics dm = SystemUtils.metrics(context);
        return dm.widthPixels / dm.density >= 360 ? 0 : 1;
    }

    /** Seven inches and more across. */
    public static boolean isLargeScreen() {
        android.util.DisplayMetrics dm = SystemUtils.metrics(null);
        return Math.min(dm.widthPixels, dm.heightPixels) / dm.density >= 600;
    }

    public static boolean isTablet() { return isLargeScreen(); }

    /** A price in hundredths of a yuan as the price text, e.g. 150 as "1.5". */
    public static String format(long priceInHundredths) {
        return com.zaltatro.common.musicfees2.MusicFeesLauncher.formatPrice(priceInHundredths / 100.0);
    }

    /** A length in seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long seconds) { return DateUtils2.formatDuration(null, seconds); }

    /** A special-shaped screen: one with a notch (cutout) that the status bar grows to clear. */
    public static boolean isSpecialScreen(Context context) {
        return com.zaltatro.common.utils.notch.NotchScreenUtil.getInstance().hasNotch();
    }

    /** Whether the activity shares the screen with another (split screen, Android 7 on). */
    public static boolean isSplitScreen(Activity activity) {
        return activity != null && Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
    }

    /** The gap a page header leaves below the status bar for its title bar. */
    public static int getSpacing(Context context) { return getTitleBarHeight(context); }
    public static boolean isTabletMode() { return isLargeScreen(); }

    // ---- the device and the app

    public static int getSdkInt() { return Build.VERSION.SDK_INT; }
    public static int getSdkVersion() { return Build.VERSION.SDK_INT; }
    public static String getOsVersion() { return Build.VERSION.RELEASE; }
    public static String getDeviceModel() { return Build.MODEL; }
    public static String getModel() { return Build.MODEL; }
    public static String getPhoneModel() { return Build.MODEL; }
    public static String getPhoneBrand() { return Build.BRAND; }
    public static String getBrand() { return Build.BRAND; }

    /** The maker's own system on top of Android, e.g. "MIUI V14"; "" when none is known. */
    public static String getCustomOs() {
        String miui = systemProperty("ro.miui.ui.version.name");
        if (miui.length() > 0) {
            return "MIUI " + miui;
        }
        String emui = systemProperty("ro.build.version.emui");
        if (emui.length() > 0) {
            return emui;
        }
        return systemProperty("ro.build.version.opporom");
    }

    /** The MIUI version, e.g. "V10"; "" on other systems. */
    public static String getMiuiVersion() {
        return systemProperty("ro.miui.ui.version.name");
    }

    /** The EMUI version, e.g. "EmotionUI_8.0.0"; "" on other systems. */
    public static String getEmuiVersion() {
        return systemProperty("ro.build.version.emui");
    }

    /** The ColorOS version, e.g. "V5.0"; "" on other systems. */
    public static String getColorOsVersion() {
        return systemProperty("ro.build.version.opporom");
    }

    /** The Funtouch OS version, e.g. "Funtouch OS_3.1"; "" on other systems. */
    public static String getFuntouchVersion() {
        return systemProperty("ro.vivo.os.build.display.id");
    }

    private static String systemProperty(String name) {
        try {
            Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Context orApp(Context context) {
        return context != null ? context : SystemUtils.getApplicationContext();
    }

    private static PackageInfo packageInfo(Context context) {
        context = orApp(context);
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
    }

    public static int getVersionCode() { return getVersionCode(null); }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** What a feedback line tells of the app: its version name and code, as "1.2.3(123)". */
    public static String getFeedbackInfo(Context context) {
        return getVersionName(context) + "(" + getVersionCode(context) + ")";
    }

    public static String getVersion(Context context) { return getVersionName(context); }

    /** The app's version as the network layer sends it: its version code. */
    public static String getAppVersion(Context context) { return String.valueOf(getVersionCode(context)); }

    /** The kind of device the network layer names: "Pad" on a large screen, else "Phone". */
    public static String getDeviceType() { return isTablet() ? "Pad" : "Phone"; }

    /** The same kind of device as a flag that the songs fetched on it carry: 1 on a pad, 0 on a phone. */
    public static int getDeviceFlag() { return isTablet() ? 1 : 0; }

    /** Debuggable builds take the QUIC switch as the config gives it, without sampling by device. */
    public static boolean isQuicSamplingExempt() { return isDebuggable(); }

    public static boolean isDebuggable() {
        Context context = SystemUtils.getApplicationContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The device's level as the app reports it (the web pages get the same): its Android API level. */
    public static int getDeviceLevel(Context context) {
        return Build.VERSION.SDK_INT;
    }

    public static int getDeviceLevel() {
        return getDeviceLevel(null);
    }

    /** The device's memory in MB; 0 when it can't be read. */
    public static long getTotalMemory(Context context) {
        Context app = orApp(context);
        android.app.ActivityManager am = app == null ? null
                : (android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }

    /** A test build: the debuggable one. */
    public static boolean isTestEnvironment() {
        return isDebuggable();
    }

    /** The online tabs may open: the user hasn't switched the app to offline mode. */
    public static boolean isOnlineTabEnabled() {
        return !isOfflineMode(null);
    }

    /** A value the build sets in the manifest's meta-data; the default without one. */
    private static String buildSetting(String name, String defValue) {
        Context context = orApp(null);
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(name);
            return value == null ? defValue : String.valueOf(value);
        } catch (Exception e) {
            DebugLog.e(e);
            return defValue;
        }
    }

    /** The app's release channel, the build setting "channel"; "0" without one. */
    public static String getChannel(Context context) {
        return buildSetting("channel", "0");
    }

    /** The id the servers know this client by, the build setting "appid"; 0 without one. */
    public static long getAppId() {
        return StringUtils.parseLong(buildSetting("appid", "0"), 0L);
    }

    public static long getClientAppId() {
        return getAppId();
    }

    /** The client's key that signs its requests, the build setting "appkey"; "" without one. */
    public static String getAppKey() {
        return buildSetting("appkey", "");
    }

    public static String getSignKey() {
        return getAppKey();
    }

    /** The platform code the servers give Android clients. */
    public static int getPlatform(Context context) {
        return PLATFORM_ANDROID;
    }

    public static String getChannelId(Context context) { return getChannel(context); }

    public static boolean containsChannel(String[] channels) {
        if (channels == null) {
            return false;
        }
        String channel = getChannel(null);
        for (String c : channels) {
            if (channel.equals(c)) {
                return true;
            }
        }
        return false;
    }

    /** The switches that depend on the release channel. */
    public static ChannelPackageChecker.ChannelPackageFilter getAppConfig() {
        return ChannelPackageChecker.getDefault();
    }

    /** The device's own id (Android id), kept by PreferenceManager2. */
    public static String getDeviceId(Context context) {
        return PreferenceManager2.getInstance().getAndroidId(orApp(context));
    }

    public static String getDeviceId() { return getDeviceId(null); }

    /** Apps get no IMEI any more; the Android id stands in for it. */
    public static String getImei(Context context) { return getDeviceId(context); }
    public static String getDevice(Context context) { return getDeviceId(context); }

    public static String getMidSeed(Context context) { return getDeviceId(context); }

    /** The machine id the server knows this device by: the MD5 of its seed. */
    public static String getMid(Context context) {
        return Md5Utils.getMd5(getMidSeed(context));
    }

    /** The second machine id, for servers that key devices by the app's install uuid. */
    public static String getAlternateMid(Context context) {
        return Md5Utils.getMd5(PreferenceManager2.getInstance().getUuid());
    }

    /** The first part of the device's id that live statistics send ("prefix$suffix"): the machine id. */
    public static String getDeviceIdPrefix(Context context) { return getMid(context); }

    /** The second part: the id of this install. */
    public static String getDeviceIdSuffix(Context context) { return getAlternateMid(context); }

    /** The device as requests describe it: brand, model and system version. */
    public static String getDeviceInfo(Context context) {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    /** The mobile operator's code (MCC+MNC); "" without a SIM. */
    public static String getOperator() {
        Context context = SystemUtils.getApplicationContext();
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }

    /** Opens an app's download page in the browser; an empty url or no browser does nothing. */
    public static void openDownloadUrl(Context context, String url) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // no browser on the device
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return isInstalled(null, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            orApp(context).getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- the network

    public static boolean isNetworkAvailable(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean isNetworkAvailable() { return NetworkUtils.isNetworkAvailable(null); }
    public static boolean isNetworkConnected(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean isNetworkConnected() { return NetworkUtils.isNetworkAvailable(null); }
    public static boolean isNetworkUsable() { return NetworkUtils.checkNetwork(null); }
    public static boolean checkNetwork(Context context) { return NetworkUtils.checkNetwork(context); }
    /** Like checkNetwork(Context); with showTip the user is told why the network can't be used. */
    public static boolean checkNetwork(Context context, boolean showTip) {
        if (NetworkUtils.isOfflineMode(context)) {
            if (showTip) {
                showOfflineTip(context);
            }
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (showTip) {
                showNetworkError(context);
            }
            return false;
        }
        return true;
    }

    /** checkNetwork(Context, boolean) under the name the list pages call it by. */
    public static boolean isNetworkAvailable(Context context, boolean showTip) { return checkNetwork(context, showTip); }

    public static boolean isNetworkUsable(Context context) { return NetworkUtils.checkNetwork(context); }
    public static int getNetworkType() { return NetworkUtils.getNetworkType(null); }

    /** Connected through mobile data rather than Wi-Fi. */
    public static boolean isMobileNetwork(Context context) {
        return NetworkUtils.isNetworkAvailable(context) && !NetworkUtils.isWifi(context);
    }

    /** Opens the system's network settings. */
    public static void openNetworkSettings(Context context) {
        context = orApp(context);
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            DebugLog.e(e);
        }
    }
    public static boolean isEnabled(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean isUnavailable() { return !NetworkUtils.checkNetwork(null); }
    public static boolean isWifi(Context context) { return NetworkUtils.isWifi(context); }
    public static boolean isOfflineMode(Context context) { return NetworkUtils.isOfflineMode(context); }
    public static int getNetworkType(Context context) { return NetworkUtils.getNetworkType(context); }

    // ---- time

    public static long currentTimeMillis() { return System.currentTimeMillis(); }
    public static long getCurrentTime() { return System.currentTimeMillis(); }
    public static long currentTime() { return System.currentTimeMillis(); }
    /** The current time in milliseconds, as the task end times are compared with it. */
    public static long getCorrectedTime() { return System.currentTimeMillis(); }
    /** Seconds since 1970, as the servers take it. */
    public static long getClientTime() { return System.currentTimeMillis() / 1000; }
    public static long getCurrentTimeSeconds() { return System.currentTimeMillis() / 1000; }

    /**
     * Whether the hash is a well-formed file hash (32 hex digits, an MD5) of an audio file of the
     * format ("mp3" for a song's standard file, "m4a", "flac", "ape" or "wav").
     */
    public static boolean matches(String format, String hash) {
        if (format == null || hash == null || !hash.matches("[0-9a-fA-F]{32}")) {
            return false;
        }
        switch (format.toLowerCase()) {
            case "mp3":
            case "m4a":
            case "flac":
            case "ape":
            case "wav":
                return true;
            default:
                return false;
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- storage

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdcard() { return hasSdCard(); }
    public static boolean isSdCardMounted() { return hasSdCard(); }
    public static boolean isSdcardMounted() { return hasSdCard(); }
    public static boolean isSdCardAvailable() { return hasSdCard(); }

    /** Free MB on the storage the app writes to. */
    public static long getAvailableStorageMb() {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return fs.getAvailableBytes() / 1024 / 1024;
        } catch (Exception e) {
            DebugLog.e(e);
            return 0;
        }
    }

    public static long getAvailableSpaceMb() { return getAvailableStorageMb(); }
    public static long getAvailableSpaceMB() { return getAvailableStorageMb(); }

    public static boolean hasEnoughSpace() {
        return getAvailableStorageMb() >= MIN_FREE_SPACE_MB;
    }

    // ---- sound

    public static int getStreamVolume(Context context) {
        AudioManager am = (AudioManager) orApp(context).getSystemService(Context.AUDIO_SERVICE);
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getCurrentVolume(Context context) { return getStreamVolume(context); }

    /** What one press of a volume key changes. */
    public static int getVolumeStep() { return 1; }

    // ---- views

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses view and asks for the soft keyboard to type into it. */
    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view) {
        if (view != null) {
            showSoftInput(view.getContext(), view);
        }
    }

    /** A local path as it is stored with a song: each part percent-encoded, the slashes kept. */
    public static String encodePath(String path) {
        return path == null ? null : Uri.encode(path, "/");
    }

    public static String getSysModel() {
        return Build.MODEL;
    }

    /** Whether this is the explore (lite) edition, the build setting "explore_edition" = 1: it has no skins. */
    public static boolean isExploreEdition() {
        return "1".equals(buildSetting("explore_edition", "0"));
    }

    /** Whether this is a gray (trial) release, the build setting "gray" = 1. */
    public static boolean isGrayVersion() {
        return "1".equals(buildSetting("gray", "0"));
    }

    /** The switches that depend on the release channel. */
    public static ChannelPackageChecker.ChannelPackageFilter getChannelConfig() {
        return getAppConfig();
    }

    /** Whether settings are kept in the KeyValueStore files rather than preferences: the build setting "kv_store_mode" = 1. */
    public static boolean isKeyValueStoreMode() {
        return "1".equals(buildSetting("kv_store_mode", "0"));
    }

    /** Whether the user has turned this app's notifications off. */
    public static boolean isNotificationRestricted() {
        Context context = orApp(null);
        android.app.NotificationManager nm = context == null ? null
                : (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && !nm.areNotificationsEnabled();
    }

    /** Whether a service of this app with the given class name is running. */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        android.app.ActivityManager am = (android.app.ActivityManager) orApp(context).getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (android.app.ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service != null && info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** The SIM's phone number as the system knows it; "" when unknown or not allowed. */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) orApp(context).getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean isOppo() { return isMaker("oppo"); }
    public static boolean isRealme() { return isMaker("realme"); }
    public static boolean isOnePlus() { return isMaker("oneplus"); }
    public static boolean isVivo() { return isMaker("vivo"); }

    private static boolean isMaker(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    /** The extra information of the active network: the access point's name, or "wifi"; "" offline. */
    public static String getExtraInfo() {
        return NetworkUtils.getApnName(orApp(null));
    }

    /** The system the app runs on: the maker's own system (getCustomOs), else "Android". */
    public static String getOsType() {
        String custom = getCustomOs();
        return custom.length() > 0 ? custom : "Android";
    }

    /** Whether the user lets this app show notifications, so that pushed messages can show. */
    public static boolean isSwitchOn(Context context) {
        return !isNotificationRestricted();
    }

    // ---- the signed-in user

    /** Tells the screens that another user is signed in (UserPrefs.setUserId). */
    public static void onUserChanged() {
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.user_info_changed"));
    }

    /**
     * Drops the signed-out user's package states (slots 51 to 59 and their sum in 61, which
     * UserStatusHelper fills) when the login is cleared.
     */
    public static void clearState() {
        for (int key = 51; key <= 59; key++) {
            CommonStats.getInstance().remove(key);
        }
        CommonStats.getInstance().remove(61);
    }

    /** Whether the SIM is one of China Mobile's (operator codes 46000, 46002, 46004, 46007, 46008). */
    public static boolean isChinaMobileCard() {
        Context context = SystemUtils.getApplicationContext();
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return "46000".equals(op) || "46002".equals(op) || "46004".equals(op) || "46007".equals(op) || "46008".equals(op);
    }

    /** An activity that still shows: neither finishing nor destroyed. */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) { return isActivityValid(activity); }

    /** With fit, the view keeps the status bar's height free at its top. */
    public static void fitStatusBar(View view, Context context, boolean fit) {
        if (view == null || !fit) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void fitStatusBar(View view, Context context) { fitStatusBar(view, context, true); }

    /** As fitStatusBar, and the parent, when its height is fixed, grows by the status bar's height too. */
    public static void fitStatusBar(View view, Context context, ViewParent parent) {
        fitStatusBar(view, context, true);
        if (parent instanceof View && ((View) parent).getLayoutParams() != null && ((View) parent).getLayoutParams().height > 0) {
            ((View) parent).getLayoutParams().height += getStatusBarHeight(context);
        }
    }

    /** Turns the view off for the time given in milliseconds, so that a second tap does nothing. */
    public static void preventDoubleClick(final View view, int millis) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }

    public static void preventRepeatClick(View view, int millis) { preventDoubleClick(view, millis); }
    public static void preventRepeatedClick(View view, int millis) { preventDoubleClick(view, millis); }
    public static void disableTemporarily(View view, int millis) { preventDoubleClick(view, millis); }
    public static void disableClickFor(View view, int millis) { preventDoubleClick(view, millis); }
    public static void disableForMillis(View view, int millis) { preventDoubleClick(view, millis); }
    public static void disableViewTemporarily(View view, int millis) { preventDoubleClick(view, millis); }
    public static void throttleClick(View view, int millis) { preventDoubleClick(view, millis); }

    /** The longest start of the text, with "..." when cut, that fits the width. */
    public static String ellipsize(Paint paint, String text, float width) {
        if (text == null || paint == null || paint.measureText(text) <= width) {
            return text;
        }
        String dots = "...";
        int end = paint.breakText(text, true, Math.max(0, width - paint.measureText(dots)), null);
        return text.substring(0, end) + dots;
    }

    /** The longest start of the text that fits the width. */
    public static String clipTextToWidth(Paint paint, String text, float width) {
        if (text == null || paint == null) {
            return text;
        }
        return text.substring(0, paint.breakText(text, true, Math.max(0, width), null));
    }

    // ---- telling the user

    /** The app is in offline mode: says so. */
    public static void showOfflineTip(Context context) {
        ToastUtils.show(context, "当前处于离线模式，请先关闭离线模式");
    }

    public static void showOfflineModeTip(Context context) { showOfflineTip(context); }
    public static void showOfflineTips(Context context) { showOfflineTip(context); }

    /** No network: says so. */
    public static void showNetworkError(Context context) {
        ToastUtils.show(context, "网络未连接，请检查网络设置");
    }

    public static void showNoNetworkTip(Context context) { showNetworkError(context); }
    public static void showNoNetworkToast(Context context) { showNetworkError(context); }
    public static void showNetworkUnavailable(Context context) { showNetworkError(context); }

    /** The raw resource rawId as text in charsetName; null when it can't be read. */
    public static String readRawText(Context context, int rawId, String charsetName) {
        if (context == null) {
            return null;
        }
        java.io.InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(charsetName);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
    }

    /**
     * True when young (teen) mode is on, so the caller stops. With showTip the message is told:
     * as a toast, or as a dialog under title when asDialog.
     */
    public static boolean interceptInTeenMode(Context context, String message, String title,
            boolean showTip, boolean asDialog) {
        if (!com.zaltatro.common.youngmode.YoungModeManager.isYoungModeOn()) {
            return false;
        }
        tellBlocked(context, message, title, showTip, asDialog);
        return true;
    }

    /**
     * The answer of the host's parental-pattern check: allowed is false while the pattern is on
     * and not expired. Then the caller stops (true), and with showTip the message is told as
     * interceptInTeenMode tells it.
     */
    public static boolean checkParentalMode(boolean allowed, Context context, String message, String title,
            boolean showTip, boolean asDialog) {
        if (allowed) {
            return false;
        }
        tellBlocked(context, message, title, showTip, asDialog);
        return true;
    }

    private static void tellBlocked(Context context, String message, String title, boolean showTip, boolean asDialog) {
        if (showTip && context != null) {
            if (asDialog) {
                new android.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            } else {
                ToastUtils.show(context, message);
            }
        }
    }

    /** Offline mode in a dialog over an activity; a toast elsewhere. */
    public static void showOfflineDialog(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new android.app.AlertDialog.Builder(context)
                    .setMessage("当前处于离线模式，请先关闭离线模式")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            showOfflineTip(context);
        }
    }

    /**
     * The action needs the automatic sync (of the user's lists and settings) on: over an activity a
     * dialog asks to turn it on, and its confirm button does; elsewhere a toast tells it.
     */
    public static void promptEnableSync(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new android.app.AlertDialog.Builder(context)
                    .setMessage("请先开启自动同步")
                    .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            com.zaltatro.common.environment.UserPrefs.setAutoSyncEnabled(true);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (context != null) {
            android.widget.Toast.makeText(context, "请先开启自动同步", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offline mode in the dialog that offers to go online, over an activity; the listener hears
     * which button was pressed. Elsewhere a toast.
     */
    public static void showOfflineDialog(Context context, com.zaltatro.common.base.CommonDialog.DialogClickListener listener) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            com.zaltatro.common.base.CommonDialog dialog = new com.zaltatro.common.base.CommonDialog(context);
            dialog.setDialogClickListener(listener);
            dialog.showDialog();
        } else {
            showOfflineTip(context);
        }
    }

    /**
     * Offline mode in a dialog over an activity (message, or the offline text when null); the
     * listener hears when it goes. Elsewhere a toast, and the listener at once.
     */
    public static void showNetworkErrorDialog(Context context, String message,
                                              android.content.DialogInterface.OnDismissListener listener) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new android.app.AlertDialog.Builder(context)
                    .setMessage(message != null ? message : "当前处于离线模式，请先关闭离线模式")
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(listener)
                    .show();
        } else {
            showOfflineTip(context);
            if (listener != null) {
                listener.onDismiss(null);
            }
        }
    }

    /** 0 when the screen stands upright (portrait), 1 when it lies (landscape). */
    public static int getScreenMode(Context context) {
        return context != null && context.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    /** Lets the activity turn with the phone again after a page fixed its orientation. */
    public static void unlockOrientation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    // ---- immersive pages

    /** How far an immersive page's top reaches under the status bar: its height, else 0. */
    public static int getImmersiveOffset(Context context) {
        return ImmersiveHelper.getInstance().isImmersionEnabled() ? getStatusBarHeight(context) : 0;
    }

    /**
     * On an immersive page the title bar reaches under the status bar: it grows by the bar's height
     * and keeps its own content below it; the page's content is laid out again.
     */
    public static void adjustTitleBar(View titleBar, Context context, ViewParent content) {
        setStatusBarPadding(titleBar, context, true);
        if (content != null) {
            content.requestLayout();
        }
    }

    /** Keeps the status bar's height free at the top of the view on an immersive page. */
    public static void setStatusBarPadding(View view, Context context) {
        setStatusBarPadding(view, context, true);
    }

    /** Like setStatusBarPadding(View, Context); with growHeight a fixed height grows by as much. */
    public static void setStatusBarPadding(View view, Context context, boolean growHeight) {
        int offset = getImmersiveOffset(context);
        if (view == null || offset == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (growHeight && lp != null && lp.height > 0) {
            lp.height += offset;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + offset, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** The view's top padding becomes the status bar's height (on an immersive page) plus extra pixels. */
    public static void setStatusBarPadding(View view, Context context, int extra) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), getImmersiveOffset(context) + extra, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /** The screen's cutout (notch) under the window, or null without one or before it is attached. */
    public static DisplayCutout getDisplayCutout(Window window) {
        WindowInsets insets = window == null || Build.VERSION.SDK_INT < 28 ? null : window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    /** The view's page takes the whole screen: the status bar hides and the content lays out under it. */
    public static void applyFullScreen(View view) {
        if (view != null) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Whether a drawing thread catches the error that posting a canvas throws when its surface went
     * away meanwhile: release builds do; debuggable ones let it through so that it is seen.
     */
    public static boolean needCatchUnlockError() {
        return !isDebuggable();
    }

    /** 1 in the simple (lite) mode of the app, 0 in the standard one; play errors report it. */
    public static int getDisplayMode() {
        return UserPrefs.isSimpleMode() ? 1 : 0;
    }

    public static boolean isLiteMode() {
        return UserPrefs.isSimpleMode();
    }

    /** List covers show the one plain placeholder (not their own default art) while they load: in the simple mode. */
    public static boolean useDefaultCover() {
        return isLiteMode();
    }

    // ---- lists

    /**
     * A short fingerprint of a song list: the MD5 of the hashes of its first count songs and of its
     * size, so that the playing list can be told again (AudioEffectPreferences' current list hash).
     */
    public static String getListHash(List<?> list, int count) {
        StringBuilder sb = new StringBuilder();
        int size = list == null ? 0 : list.size();
        sb.append(size);
        for (int i = 0; i < Math.min(size, count); i++) {
            sb.append('|').append(songKey(list.get(i)));
        }
        return Md5Utils.getMd5(sb.toString());
    }

    /** getListHash of a whole list or array of songs. */
    public static String hashOf(Object songs) {
        List<?> list = songs instanceof Object[] ? Arrays.asList((Object[]) songs)
                : songs instanceof List ? (List<?>) songs : null;
        return getListHash(list, list == null ? 0 : list.size());
    }

    /** A song's hash (its getHash(), which every song model has), else the object as text. */
    private static String songKey(Object song) {
        if (song != null) {
            try {
                Object hash = song.getClass().getMethod("getHash").invoke(song);
                if (hash instanceof String) {
                    return (String) hash;
                }
            } catch (Exception e) {
                // no hash: the object itself stands for the song
            }
        }
        return String.valueOf(song);
    }

    // ---- network and playback state

    public static boolean hasNetwork(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean isWifiConnected(Context context) { return NetworkUtils.isWifi(context); }
    public static boolean isNetSettingValid(Context context) { return NetworkUtils.isValidNetSetting(context); }

    /** "wifi", "2G" ... "5G", or "nonet", as the reports name the network. */
    public static String getNetTypeName(Context context) { return NetworkUtils.getNetType(context); }

    /** The user's traffic protection (only Wi-Fi) switch is on. */
    public static boolean isTrafficProtectionOn(Context context) {
        return PreferenceManager2.getInstance().isOnlyWifi();
    }

    /** Traffic protection keeps the app off the mobile network that it is on now. */
    public static boolean isTrafficProtected(Context context) {
        return !NetworkUtils.isTrafficAllowed(context);
    }

    /** The next song may be fetched ahead: the network may be used for it and storage isn't full. */
    public static boolean canPreload() {
        Context context = orApp(null);
        return NetworkUtils.checkNetwork(context) && NetworkUtils.isTrafficAllowed(context) && !isSpaceLow();
    }

    public static boolean isSpaceLow() { return !hasEnoughSpace(); }
    public static boolean isExternalStorageMounted() { return hasSdCard(); }

    /** Whether the reloaded queue starts playing at once (the auto-play flag that search sets). */
    public static boolean shouldAutoPlay(Context context) {
        return PreferenceManager2.getInstance().getBoolean("autoPlayFlag", false);
    }

    /** Unlocks the desktop (mini) lyric. */
    public static void unlockMiniLyric(Context context) {
        AudioEffectPreferences.getInstance().setDesktopLyricLocked(false);
    }

    public static boolean isScreenOn(Context context) {
        android.os.PowerManager pm = (android.os.PowerManager) orApp(context).getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /** Whether this app's process is the one the user sees now. */
    public static boolean isForeground(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) orApp(context).getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** Whether a process of this name runs now. */
    public static boolean isProcessRunning(Context context, String processName) {
        android.app.ActivityManager am = (android.app.ActivityManager) orApp(context).getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null && processName != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the debug statistics reports go out: they do while the debug log is on. */
    public static boolean isDebugReportEnabled() {
        return DebugLog.isDebug();
    }

    // ---- the install

    /** Whether this install replaced an earlier version of the app rather than being new. */
    public static boolean isCoverInstall(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.lastUpdateTime > info.firstInstallTime;
    }

    /** Gray and debuggable builds report their checks 100 times as often as the release. */
    public static boolean useHighReportRate() {
        return isGrayVersion() || isDebuggable();
    }

    /** An empty menu, for a popup to fill with its items. */
    public static android.view.Menu createMenu(Context context) {
        return new android.support.v7.view.menu.MenuBuilder(orApp(context));
    }

    // ---- sizes and resources

    public static int dpToPxInt(float dp) { return dip2px(dp); }
    public static int dpWithContext(Context context, float dp) { return dip2px(context, dp); }

    /** A dimension resource in whole pixels. */
    public static int getDimensionPixelSize(Context context, int resId) {
        return orApp(context).getResources().getDimensionPixelSize(resId);
    }

    public static int getDimenPixels(Context context, int resId) { return getDimensionPixelSize(context, resId); }

    public static float getDimension(Context context, int resId) {
        return orApp(context).getResources().getDimension(resId);
    }

    /** The height of the system's navigation bar at the bottom; 0 without one. */
    public static int getNavigationBarHeight(Context context) {
        context = orApp(context);
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** For the logs: whether the system says it shows a navigation bar, and the bar's height. */
    public static String getNavigationBarInfo(Context context) {
        context = orApp(context);
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean shown = id > 0 && context.getResources().getBoolean(id);
        return "shown=" + shown + ",height=" + getNavigationBarHeight(context);
    }

    /** The width of the screen as it is turned now. */
    public static int getCurrentScreenWidth(Context context) { return getScreenWidth(context); }
    public static int getCurrentScreenWidth() { return getScreenWidth(null); }

    /** The text of a file in the app's assets; "" when it can't be read. */
    public static String readAssetString(String name) {
        java.io.InputStream in = null;
        try {
            in = orApp(null).getAssets().open(name);
            byte[] bytes = FileUtils2.readBytes(in);
            return bytes == null ? "" : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            DebugLog.e(e);
            return "";
        } finally {
            CursorUtils.closeQuietly(in);
        }
    }

    // ---- the device and the app

    /** A system of Xiaomi's (MIUI). */
    public static boolean isMiui() {
        return systemProperty("ro.miui.ui.version.name").length() > 0;
    }

    /** null as "", everything else trimmed. */
    public static String normalize(String s) { return StringUtils.normalize(s); }

    /** The key that tells this device from the user's others: its machine id. */
    public static String getDeviceKey(Context context) { return getMid(context); }

    /** The app's version as the servers take it: its version code. */
    public static int getClientVersion(Context context) { return getVersionCode(context); }
    public static int getClientVersion() { return getVersionCode(null); }

    /** The text that a request's key is the MD5 of: appid, secret, client version and client time joined. */
    public static String createSign(Object appId, Object secret, Object clientVersion, Object clientTime) {
        return String.valueOf(appId) + secret + clientVersion + clientTime;
    }

    // ---- sound

    public static int getVolume(Context context) { return getStreamVolume(context); }

    public static int getMaxVolume(Context context) {
        AudioManager am = (AudioManager) orApp(context).getSystemService(Context.AUDIO_SERVICE);
        return am == null ? 0 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    // ---- image URLs

    /** The widths that image URLs are asked in: small (1), medium (2) and large (3). */
    private static final int[] IMAGE_SIZES = {150, 240, 400};

    /**
     * The URL of an image (its "{size}" filled in) at the size of the level: 1 small, 2 medium,
     * 3 large; hd asks one level larger.
     */
    public static String getSizedImageUrl(Context context, String url, int level, boolean hd) {
        return StringUtils.resizeImageUrl(url, getImageWidth(context, level, hd));
    }

    /** The width that images of the level are asked in (see {@link #getSizedImageUrl}). */
    public static int getImageWidth(Context context, int level, boolean hd) {
        int index = Math.max(0, Math.min(IMAGE_SIZES.length - 1, level - 1 + (hd ? 1 : 0)));
        return IMAGE_SIZES[index];
    }

    /** The medium size. */
    public static String getSizedImageUrl(Context context, String url) { return getSizedImageUrl(context, url, 2, false); }
    public static String getImageUrl(Context context, String url) { return getSizedImageUrl(context, url, 2, false); }
    public static String resolveImageUrl(Context context, String url) { return getSizedImageUrl(context, url, 2, false); }
    public static String resizeImageUrl(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }
    public static String getImageUrl(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }
    public static String getSizableImageUrl(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }
    public static String getResizedImageUrl(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }
    public static String formatImageUrl(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }
    public static String buildImageUrl(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }
    public static String getScaledImageUrl(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }
    public static String resolveImageUrl(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }
    public static String formatSizableCover(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }

    // ---- offline mode and the network, told to the user

    public static void showOfflineModeDialog(Context context) { showOfflineDialog(context); }
    public static void showOfflineModeDialog(Context context, String source) { showOfflineDialog(context); }
    public static void showOfflineModeDialog(Context context, String source, int from) { showOfflineDialog(context); }
    public static void showNotOnlineDialog(Context context) { showOfflineDialog(context); }
    public static void showNetworkSettingDialog(Context context) { showOfflineDialog(context); }
    public static void showOfflineToast(Context context) { showOfflineTip(context); }
    public static void showOfflineHint(Context context) { showOfflineTip(context); }
    public static void showNetworkTip(Context context) { showNetworkError(context); }
    public static void showNetworkDialog(Context context) { showNetworkError(context); }

    /** Whether the network may be used now: connected and not in offline mode; the user is told why not. */
    public static boolean checkAvailable(Context context) { return checkNetwork(context, true); }
    public static boolean checkNetworkAvailable(Context context) { return checkNetwork(context, true); }
    public static boolean checkNetworkForLogin(Context context) { return checkNetwork(context, true); }
    public static boolean checkNetworkWithToast(Context context) { return checkNetwork(context, true); }
    public static boolean checkNetworkWithToast(Context context, boolean quiet, boolean showTip) { return checkNetwork(context, showTip); }

    /** The same without telling the user. */
    public static boolean isAvailable(Context context) { return NetworkUtils.checkNetwork(context); }
    public static boolean isNetworkReady(Context context) { return NetworkUtils.checkNetwork(context); }
    public static boolean isOnline(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean isOnline() { return NetworkUtils.isNetworkAvailable(null); }

    /** On mobile data while the user wants to be asked before the app uses it. */
    public static boolean needMobileNetworkConfirm(Context context) {
        return isMobileNetwork(context) && AudioEffectPreferences.getInstance().isMobileTrafficNotice();
    }

    public static void promptNetworkMode(Context context) { showNetworkError(context); }
    public static void showNetworkModeDialog(Context context) { showOfflineDialog(context); }
    public static void showToast(Context context, String text) { ToastUtils.show(context, text); }

    // ---- more about the device

    public static String getMachineModel() { return Build.MODEL; }
    public static String getMachine() { return Build.MODEL; }
    public static String getSystemModel() { return Build.MODEL; }
    public static String getDisplayInfo(Context context) { return getDeviceInfo(context); }
    public static int getWindowWidth(Context context) { return getScreenWidth(context); }
    public static int getTotalRamMB(Context context) { return (int) getTotalMemory(context); }
    public static int getPlat(Context context) { return getPlatform(context); }
    public static String getPlatformName(Context context) { return String.valueOf(getPlatform(context)); }

    /** Whether the device has a gyroscope. */
    public static boolean hasGyroscope() {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) orApp(null).getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(android.hardware.Sensor.TYPE_GYROSCOPE) != null;
    }

    /** Whether some activity answers the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return intent != null && !orApp(context).getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Keeps the server's time that an account answer gave, as PreferenceManager2.getServerTime reads it. */
    public static void syncServerTime(String serverTime) {
        PreferenceManager2.getInstance().putString("serverTime", serverTime);
    }

    /** A mobile phone number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    /** The text as a URL parameter (UTF-8). */
    public static String encodeParam(String text) {
        try {
            return text == null ? "" : java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    // ---- windows and views

    public static void hideKeyboard(Activity activity) { hideSoftInput(activity); }

    /** The height of a page's title bar, with the status bar above it on an immersive page. */
    public static int getTitleHeight(Context context) { return getTitleBarHeight(context) + getImmersiveOffset(context); }

    public static void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams lp = view == null ? null : view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view == null ? null : view.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /** Sets the page's window up to draw under the transparent status bar. */
    public static void initStatusBar(Activity activity) {
        if (activity != null) {
            ImmersiveHelper.apply(activity.getWindow());
        }
    }

    /** The activity draws under a transparent status bar, with dark icons when dark is set. */
    public static void applyImmersiveStatusBar(View view, Activity activity, boolean dark) {
        if (activity != null) {
            ImmersiveHelper.apply(activity.getWindow());
            com.zaltatro.common.utils.statusbar.StatusBarUtils.setStatusBarLightMode(activity.getWindow(), dark);
        }
    }

    public static void setFullScreen(Activity activity) { setFullScreen(activity, true); }

    /** Hides the status bar over the activity, or shows it again. */
    public static void setFullScreen(Activity activity, boolean full) {
        if (activity == null) {
            return;
        }
        if (full) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Ends the splash's full screen once the one-shot splash is skipped: the status bar shows again. */
    public static void hideSplashBar(Activity activity) {
        setFullScreen(activity, false);
    }

    /** The tag that a push message of class n carries in its "tag" field: the class number as text. */
    private static String pushTagType(int n) {
        return String.valueOf(n);
    }

    public static String getPushTagType2() { return pushTagType(2); }
    public static String getPushTagType4() { return pushTagType(4); }
    public static String getPushTagType5() { return pushTagType(5); }
    public static String getPushTagType6() { return pushTagType(6); }
    public static String getPushTagType7() { return pushTagType(7); }

    /** Opens the system's Wi-Fi settings. */
    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            orApp(context).startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            DebugLog.e(e);
        }
    }

    public static String getDisplayInfo() { return getDeviceInfo(null); }

    // ---- the short names some screens call these by

    /** Offline mode is on. */
    public static boolean a(Context context) { return isOfflineMode(context); }
    /** The device has a connected network. */
    public static boolean Q(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    /** Offers to leave offline mode. */
    public static void T(Context context) { showOfflineDialog(context); }

    // ---- mobile data, confirmed by the user

    /** Traffic protection keeps playback off the mobile network now (isTrafficProtected). */
    public static boolean isPlayRestricted(Context context) { return isTrafficProtected(context); }
    public static boolean isPlaybackRestricted(Context context) { return isTrafficProtected(context); }
    public static boolean needsTrafficPrompt(Context context) { return needMobileNetworkConfirm(context); }
    public static boolean canShowDialog(Activity activity) { return isActivityValid(activity); }

    /**
     * Asks whether to go on over mobile data; the positive button (its text given, "继续" when
     * empty) hands on to onContinue. Over no showing activity it says so in a toast instead.
     */
    public static void showTrafficConfirmDialog(Context context, String positive, final View.OnClickListener onContinue) {
        showTrafficDialog(context, positive, 0, onContinue, null);
    }

    public static void showTrafficDialog(Context context, String positive, int type, View.OnClickListener onContinue) {
        showTrafficDialog(context, positive, type, onContinue, null);
    }

    public static void showTrafficDialog(Context context, String positive, int type, final View.OnClickListener onContinue,
            final View.OnClickListener onCancel) {
        showTrafficDialog(context, positive, type, onContinue, onCancel, null);
    }

    /** As above; onDismiss hears the dialog close, whichever way it closed. */
    public static void showTrafficDialog(Context context, String positive, int type, final View.OnClickListener onContinue,
            final View.OnClickListener onCancel, android.content.DialogInterface.OnDismissListener onDismiss) {
        String message = "当前处于移动网络，继续将消耗流量";
        if (!(context instanceof Activity) || !isActivityValid((Activity) context)) {
            ToastUtils.show(context, message);
            return;
        }
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive == null || positive.length() == 0 ? "继续" : positive, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        dialog.show();
        final View ok = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        final View cancel = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onContinue != null) {
                    onContinue.onClick(v);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onCancel != null) {
                    onCancel.onClick(v);
                }
            }
        });
    }

    /**
     * Asks whether to go on over mobile data; the go-on button says the options' first label and
     * reports option 0, cancelling reports onNegativeClick. A title or message given replaces the
     * default text.
     */
    public static void showOptionDialog(Context context, String title, String message,
            android.util.Pair<String, String> options, final com.zaltatro.common.base.OptionDialog.DialogClickListener listener) {
        String text = message == null || message.length() == 0 ? "当前处于移动网络，继续将消耗流量" : message;
        if (!(context instanceof Activity) || !isActivityValid((Activity) context)) {
            ToastUtils.show(context, text);
            return;
        }
        String positive = options == null || options.first == null || options.first.length() == 0 ? "继续" : options.first;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context).setMessage(text)
                .setPositiveButton(positive, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOptionClick(0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegativeClick();
                        }
                    }
                });
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * The flow tips: the traffic dialog of that type, its go-on button reporting option 0. The
     * dialog closing, by cancel, back or a touch outside (and after option 0 too), reports
     * onNegativeClick.
     */
    public static void showFlowTipsDialog(Context context, android.util.Pair<String, String> options, int type,
            final com.zaltatro.common.base.OptionDialog.DialogClickListener listener) {
        showTrafficDialog(context, options == null ? null : options.first, type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionClick(0);
                }
            }
        }, null, new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
    }

    public static void showConfirmDialog(Context context, String positive, View.OnClickListener onContinue) { showTrafficConfirmDialog(context, positive, onContinue); }
    public static void showConfirmDialog(Context context, String positive, int type, View.OnClickListener onContinue) { showTrafficDialog(context, positive, type, onContinue); }
    public static void showConfirmDialog(Context context, String positive) { showTrafficConfirmDialog(context, positive, null); }

    /**
     * The traffic dialog with a second go-on button ("不再提醒") for a caller that remembers the
     * user's yes (onConfirmed); cancelling only closes it, and onDismiss hears it close.
     */
    public static void showConfirmDialog(Context context, String positive, int type, final View.OnClickListener onContinue,
            final View.OnClickListener onConfirmed, android.content.DialogInterface.OnDismissListener onDismiss) {
        String message = "当前处于移动网络，继续将消耗流量";
        if (!(context instanceof Activity) || !isActivityValid((Activity) context)) {
            ToastUtils.show(context, message);
            return;
        }
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positive == null || positive.length() == 0 ? "继续" : positive, null)
                .setNeutralButton("不再提醒", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        final View.OnClickListener[] actions = {onContinue, onConfirmed, null};
        int[] buttons = {android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEUTRAL,
                android.app.AlertDialog.BUTTON_NEGATIVE};
        for (int i = 0; i < buttons.length; i++) {
            final View.OnClickListener action = actions[i];
            dialog.getButton(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (action != null) {
                        action.onClick(v);
                    }
                }
            });
        }
    }
    public static void showPlayConfirmDialog(Context context, String positive, View.OnClickListener onContinue) { showTrafficConfirmDialog(context, positive, onContinue); }
    public static void showMobileNetworkDialog(Context context, String positive, View.OnClickListener onContinue) { showTrafficConfirmDialog(context, positive, onContinue); }
    public static void showMobileNetworkDialog(Context context, String positive) { showTrafficConfirmDialog(context, positive, null); }
    public static void showMobileNetworkDialog(Context context, String positive, int type, View.OnClickListener onContinue) { showTrafficDialog(context, positive, type, onContinue); }
    /**
     * The same dialog with a second way on, the carrier's free-flow offer (onFreeFlow); that offer
     * is not part of this program, so only the go-on button (onContinue) and cancel show.
     */
    public static void showMobileNetworkDialog(Context context, String positive, View.OnClickListener onContinue, View.OnClickListener onFreeFlow) { showTrafficConfirmDialog(context, positive, onContinue); }
    public static void showChoiceDialog(Context context, String positive, View.OnClickListener onContinue, View.OnClickListener onFreeFlow) { showMobileNetworkDialog(context, positive, onContinue, onFreeFlow); }
    public static void showMobileDataDialog(Context context, String positive, View.OnClickListener onContinue) { showTrafficConfirmDialog(context, positive, onContinue); }
    public static void showMobileDataDialog(Context context, String positive) { showTrafficConfirmDialog(context, positive, null); }
    public static void showRestrictionTip(Context context, String positive) { showTrafficConfirmDialog(context, positive, null); }

    // ---- the title bar, by another name

    public static void adjustForStatusBar(View view, Context context) { setStatusBarPadding(view, context, true); }
    public static void adjustForStatusBar(View view, Context context, ViewParent content) { adjustTitleBar(view, context, content); }

    // ---- more of the same, by the names other screens use

    public static int getApiLevel() { return Build.VERSION.SDK_INT; }
    public static long getNowTime() { return System.currentTimeMillis(); }
    public static boolean canResolveActivity(Context context, Intent intent) { return isIntentAvailable(context, intent); }
    public static boolean hasUsableNetwork(Context context) { return NetworkUtils.checkNetwork(context); }
    public static boolean checkNetworkQuietly(Context context) { return NetworkUtils.checkNetwork(context); }
    public static boolean canUseNetwork(Context context) { return NetworkUtils.checkNetwork(context); }
    public static void showNoNetworkDialog(Context context) { showNetworkError(context); }
    public static void showNetworkOffTip(Context context) { showNetworkError(context); }
    public static void showNetworkSettings(Context context) { openNetworkSettings(context); }
    public static void showGoOnlineDialog(Context context) { showOfflineDialog(context); }
    public static void showTip(Context context, String text) { ToastUtils.show(context, text); }
    public static void adjustStatusBar(View titleBar, Context context, ViewParent content) { adjustTitleBar(titleBar, context, content); }
    public static void adjustStatusBarPadding(View view, Context context, boolean growHeight) { setStatusBarPadding(view, context, growHeight); }

    /** The top padding that keeps a page's content below the status bar (on an immersive page). */
    public static int getStatusBarPadding() { return getImmersiveOffset(null); }
    public static int getTopOffset() { return getImmersiveOffset(null); }

    /** Where a header's content starts: below the status bar and the title bar. */
    public static int getHeaderTopOffset() { return getTitleHeight(null); }

    /** The whole screen in pixels, the system bars included: {width, height}. */
    public static int[] getRealScreenSize(Context context) {
        android.view.WindowManager wm = (android.view.WindowManager) orApp(context).getSystemService(Context.WINDOW_SERVICE);
        android.graphics.Point size = new android.graphics.Point();
        wm.getDefaultDisplay().getRealSize(size);
        return new int[] {size.x, size.y};
    }

    /** Sets the view's margins, given in dp; the int before them is unused. */
    /** Sets the view's top margin to marginTop pixels, keeping its other margins. */
    public static void setMarginTop(View view, int marginTop) {
        ViewGroup.LayoutParams lp = view == null ? null : view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = marginTop;
            view.setLayoutParams(lp);
        }
    }

    public static void setMargins(View view, Context context, int unused, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view == null ? null : view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(dip2px(context, left), dip2px(context, top),
                    dip2px(context, right), dip2px(context, bottom));
            view.setLayoutParams(lp);
        }
    }

    public static String buildKeySource(Object appId, Object secret, Object clientVersion, Object clientTime) { return createSign(appId, secret, clientVersion, clientTime); }
    public static String buildSignSource(Object appId, Object secret, Object clientVersion, Object clientTime) { return createSign(appId, secret, clientVersion, clientTime); }
    public static String joinParams(Object appId, Object secret, Object clientVersion, Object clientTime) { return createSign(appId, secret, clientVersion, clientTime); }
    public static String imageUrlWithSize(Context context, String url, int level, boolean hd) { return getSizedImageUrl(context, url, level, hd); }

    /** The height a page has below the status bar. */
    public static int getAvailableHeight(Context context) { return getScreenHeight(context) - getStatusBarHeight(context); }
    public static int getCurrentAvailableHeight() { return getAvailableHeight(null); }

    /** Hands the package file at the path to the system's installer. */
    public static void installApk(Context context, String path) {
        if (path == null || !new java.io.File(path).isFile()) {
            return;
        }
        context = orApp(context);
        java.io.File file = new java.io.File(path);
        Uri uri;
        try {
            uri = android.support.v4.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            // no file provider for this folder: the file's own path
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            DebugLog.e(e);
        }
    }

    // ---- what the main screen asks

    public static void showTrafficProtectionDialog(Context context, String positive, View.OnClickListener onContinue) { showTrafficConfirmDialog(context, positive, onContinue); }
    public static boolean shouldShowTrafficProtection(Context context) { return isTrafficProtected(context); }
    public static boolean isStorageReady(Context context) { return hasSdCard(); }
    public static boolean isAppOnForeground(Context context) { return isForeground(context); }
    public static boolean isScreenOn() { return isScreenOn(null); }
    public static int getRealScreenWidth(Context context) { return getRealScreenSize(context)[0]; }
    public static String getManufacturer() { return Build.MANUFACTURER; }
    public static int getDpi(Context context) { return SystemUtils.metrics(context).densityDpi; }

    /** The side of a notification's cover picture, in pixels. */
    public static int getAvatarSize(Context context) {
        return context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
    }

    /** Pages turn with the device on a large screen only. */
    public static boolean supportsRotation() { return isLargeScreen(); }

    /** The device's time zone's offset from UTC now, in seconds. */
    public static int getTimezoneOffsetSeconds() {
        return java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /** An intent that asks to send a text message (an sms: or smsto: address). */
    public static boolean isSmsShareIntent(Intent intent) {
        String scheme = intent == null || intent.getData() == null ? null : intent.getData().getScheme();
        return "sms".equalsIgnoreCase(scheme) || "smsto".equalsIgnoreCase(scheme);
    }

    /** Whether the activity was started again from the recent apps. */
    public static boolean isLaunchedFromRecents(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        return intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /** Whether headphones are on: wired, or over Bluetooth. */
    @SuppressWarnings("deprecation")
    public static boolean isHeadsetPlugged(Context context) {
        AudioManager am = (AudioManager) orApp(context).getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn());
    }

    /** Whether the device runs in its car mode. */
    public static boolean isCarMode(Context context) {
        android.app.UiModeManager ui = (android.app.UiModeManager) orApp(context).getSystemService(Context.UI_MODE_SERVICE);
        return ui != null && ui.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_CAR;
    }

    public static int getRealScreenHeight(Context context) { return getRealScreenSize(context)[1]; }

    // ---- the main screen's start checks

    /** The login page at start, for a user who isn't signed in. */
    public static void showLoginPage(Context context) {
        if (context != null && !UserPrefs.hasValidUser()) {
            com.zaltatro.android.common.utils.KGSystemUtil.startLoginFragment(context, true, "");
        }
    }

    /** Draws the view in a hardware layer, or (enabled false) in software, as drawing that the GPU spoils needs. */
    public static void setHardwareAccelerated(View view, Context context, boolean enabled) {
        if (view != null) {
            view.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /** Whether a user is signed in; if not, the login page opens and the answer is false. */
    public static boolean ensureLogin(Context context) {
        if (UserPrefs.hasValidUser()) {
            return true;
        }
        showLoginPage(context);
        return false;
    }

    /** A device that the system marks as low on memory gets no guide screens. */
    public static boolean isRestrictedDevice() {
        android.app.ActivityManager am = (android.app.ActivityManager) com.zaltatro.common.app.KGCommonApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /** The pause report is left out while a test monkey drives the app. */
    public static boolean shouldSkipPauseReport() {
        return android.app.ActivityManager.isUserAMonkey();
    }

    /** A launch brought back from the recent list carries old data: its clipboard check is skipped. */
    public static boolean shouldSkipClipboardCheck(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        return intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /** The app id under which the push platform delivers the app's messages. */
    public static String getPushAppId() {
        return com.zaltatro.common.push.MiPushManager.getAppId();
    }

    /** The offline dialog is for the offline mode only. */
    public static boolean shouldShowOfflineDialog(Activity activity) {
        return activity != null && !activity.isFinishing() && NetworkUtils.isOfflineMode(activity);
    }

    /** The network's pop-up may show over a screen that is up, out of offline mode. */
    public static boolean canShowNetworkPopup(Activity activity) {
        return activity != null && !activity.isFinishing() && !NetworkUtils.isOfflineMode(activity);
    }
    /**
     * Downloads the image at the URL and decodes it, on the calling thread (not the main one);
     * null when it can't be fetched or decoded.
     */
    public static android.graphics.Bitmap loadBitmap(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        java.io.InputStream in = null;
        try {
            java.net.URLConnection connection = new java.net.URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            in = connection.getInputStream();
            return android.graphics.BitmapFactory.decodeStream(in);
        } catch (java.io.IOException | RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
    }

    /** The config switch that names the user page's talent badge "超人" instead of "达人" (off unless set to 1). */
    private static final com.zaltatro.common.config.ConfigKey SUPERMAN_BRAND =
            new com.zaltatro.common.config.ConfigKey("listen.usercenter.superman_brand");

    /** Whether the talent badge goes by the "超人" name. */
    public static boolean isSuperManBrand() {
        return com.zaltatro.common.config.ConfigManager.getInstance().getInt(SUPERMAN_BRAND, 0) == 1;
    }

    /** The config switch that turns the contact-friend invites off (on unless set to 1). */
    private static final com.zaltatro.common.config.ConfigKey CONTACT_INVITE_DISABLED =
            new com.zaltatro.common.config.ConfigKey("listen.usercenter.contact_invite_disabled");

    /** Whether the contact-friend invites are switched off. */
    public static boolean isContactFeatureDisabled() {
        return com.zaltatro.common.config.ConfigManager.getInstance().getInt(CONTACT_INVITE_DISABLED, 0) == 1;
    }

    /**
     * The address of a cover picture at one of its sizes: the "{size}" of imageUrl becomes 150,
     * 240 or 480 for sizeLevel 0, 1 or 2 (and above), or 800 with large.
     */
    public static String buildCoverUrl(Context context, String imageUrl, int sizeLevel, boolean large) {
        if (imageUrl == null) {
            return null;
        }
        String size = large ? "800" : sizeLevel <= 0 ? "150" : sizeLevel == 1 ? "240" : "480";
        return imageUrl.replace("{size}", size);
    }

    /**
     * Whether the screen can't be looked at now: it is off, or locked behind the keyguard (the app
     * then goes to the background with the screen, not because the user left it).
     */
    public static boolean isDisplayRestricted(Context context) {
        Context c = orApp(context);
        if (c == null) {
            return false;
        }
        android.os.PowerManager pm = (android.os.PowerManager) c.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isInteractive()) {
            return true;
        }
        android.app.KeyguardManager km = (android.app.KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * A song's singers as a title shows them: at most maxCount of the names (joined by "、"), with
     * "等" after them when more were cut and withMore is set.
     */
    public static String formatSingerName(Context context, String singerName, int maxCount, boolean withMore) {
        if (singerName == null || maxCount <= 0) {
            return singerName == null ? "" : singerName;
        }
        String[] names = singerName.split("、");
        if (names.length <= maxCount) {
            return singerName;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < maxCount; i++) {
            if (i > 0) {
                sb.append("、");
            }
            sb.append(names[i]);
        }
        if (withMore) {
            sb.append("等");
        }
        return sb.toString();
    }

    // ---- by the names more screens call them

    public static boolean supportsLandscape() { return supportsRotation(); }
    public static boolean isLandscapeSupported() { return supportsRotation(); }
    public static boolean isLandscapeEnabled() { return supportsRotation(); }

    /** The signed-in user's id (0 without one) and login token, as the live-room requests take them. */
    public static long getKugouId(Context context) { return UserPrefs.getValidUserId(); }
    public static String getUserToken(Context context) { return UserPrefs.getToken(); }

    /**
     * True when the app may record already; otherwise it asks for the microphone, and onGranted or
     * onDenied runs with the user's answer.
     */
    public static boolean requestRecordPermission(Activity activity, final Runnable onGranted, final Runnable onDenied) {
        Context context = orApp(activity);
        if (com.zaltatro.common.permission.KGPermission.hasPermissions(context, android.Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        com.zaltatro.common.permission.KGPermission.with(context).runtime()
                .permission(android.Manifest.permission.RECORD_AUDIO)
                .onGranted(new com.zaltatro.common.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> granted) {
                        if (onGranted != null) {
                            onGranted.run();
                        }
                    }
                })
                .onDenied(new com.zaltatro.common.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> denied) {
                        if (onDenied != null) {
                            onDenied.run();
                        }
                    }
                })
                .start();
        return false;
    }

    /** The playback service is bound and ready (PlaybackServiceUtil.isServiceReady). */
    public static boolean isServiceReady() { return com.zaltatro.framework.service.util.PlaybackServiceUtil.isServiceReady(); }
    /** What this build's channel package shows and hides (getChannelConfig). */
    public static ChannelPackageChecker.ChannelPackageFilter getAppDelegate() { return getChannelConfig(); }
    public static ChannelPackageChecker.ChannelPackageFilter getGuideConfig() { return getChannelConfig(); }
    /** A pre-roll ad may play over the activity: it is showing, and this channel shows ads. */
    public static boolean canPlayAd(Activity activity) {
        return isActivityValid(activity) && !getChannelConfig().isNoShowAdvertiseByChannel();
    }
    public static void showNetworkErrorToast(Context context) { showNetworkError(context); }

    /** Opens WeChat at its start screen, where it is installed. */
    public static void launchWeixin(Context context) {
        context = orApp(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // removed since the check: nothing to open
        }
    }
    /** As {@link #showOfflineTip(Context)}; from tells which entry asked. */
    public static void showOfflineTip(Context context, int from) { showOfflineTip(context); }
    public static int getDisplayHeight(Context context) { return getScreenHeight(context); }
    public static void hideKeyboard(Context context, View view) { hideSoftInput(context, view); }
    public static boolean isNoNetwork(Context context) { return !isNetworkAvailable(context); }

    /** A phone's screen: less than seven inches across (not isLargeScreen). */
    public static boolean isPhoneLayout() { return !isLargeScreen(); }

    public static boolean shouldHideContactInvite() { return isContactFeatureDisabled(); }

    /** On mobile data while the user wants to be asked first (needMobileNetworkConfirm). */
    public static boolean shouldConfirmDownload(Context context) { return needMobileNetworkConfirm(context); }
    public static boolean shouldShowDataWarning(Context context) { return needMobileNetworkConfirm(context); }
    public static boolean isContinuePlayNeeded(Context context) { return needMobileNetworkConfirm(context); }
    /** On mobile data while the flow tips are on (a page turns them off with setFlowTipsEnabled(false)). */
    public static boolean shouldShowFlowTips(Context context) {
        return isMobileNetwork(context) && PreferenceManager2.getInstance().getBoolean("flowTipsEnabled", true);
    }

    /** Asks whether to go on over mobile data; the positive button says the given text. */
    public static void showDownloadConfirm(Context context, String positive, int type) { showTrafficDialog(context, positive, type, null); }
    public static void showDialog(Context context, String positive, View.OnClickListener onContinue) { showPlayConfirmDialog(context, positive, onContinue); }

    /** Offers to leave offline mode; type tells which entry asked. */
    public static void showOfflineDialogByType(Context context, int type) { showOfflineModeDialog(context, null, type); }
    public static void showNetworkForbiddenDialog(Context context) { showOfflineDialog(context); }

    /** Songs may be played over the network now: online, and traffic protection doesn't hold it back. */
    public static boolean isPlayNetworkAllowed(Context context) { return !isOfflineMode(context) && isOnline(context) && !isTrafficProtected(context); }
    public static boolean isOnlineModeAllowed(Context context) { return !isOfflineMode(context); }

    /** Free space on the storage, in megabytes. */
    public static long getAvailableSdCardSize() { return getAvailableSpaceMb(); }
    public static boolean isSdCardLow() { return isSpaceLow(); }

    /** The system shows a navigation bar at the bottom of the screen. */
    public static boolean hasNavBar() {
        Context context = orApp(null);
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id) && getNavigationBarHeight(context) > 0;
    }

    public static boolean needsLargeBottomMargin() { return hasNavBar(); }

    public static float pxToDp(Context context, float px) {
        return px / orApp(context).getResources().getDisplayMetrics().density;
    }

    /** The screen's height over its width, as it is turned now. */
    public static float getScreenHwRatio() {
        int width = getScreenWidth();
        return width <= 0 ? 0f : getScreenHeight() / (float) width;
    }

    /** A Space the height of the status bar, for a page drawn under it. */
    public static void setStatusBarSpace(View space, Context context) {
        setHeight(space, getStatusBarHeight(context));
    }

    /** Opens the system's notification settings of this app. */
    public static void openNotificationSettings(Context context) {
        context = orApp(context);
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            openNetworkSettings(context);
        }
    }

    private static final int SYSTEM_BARS_HIDDEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /** Hides the status and navigation bars over the activity's window (they come back on a swipe). */
    public static void hideSystemBars(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            hideSystemBars(activity.getWindow().getDecorView(), activity, false);
        }
    }

    /** Hides the status and navigation bars over the window of the decor view; keepLayout keeps content where it was. */
    public static void hideSystemBars(View decorView, Context context, boolean keepLayout) {
        if (decorView != null) {
            int flags = keepLayout ? SYSTEM_BARS_HIDDEN & ~(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : SYSTEM_BARS_HIDDEN;
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
        }
    }

    /** Shows the bars that {@link #hideSystemBars(View, Context, boolean)} hid. */
    public static void showSystemBars(View decorView, Context context, boolean keepLayout) {
        if (decorView != null) {
            int flags = keepLayout ? SYSTEM_BARS_HIDDEN & ~(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : SYSTEM_BARS_HIDDEN;
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
        }
    }

    /**
     * A view that reaches the screen's bottom edge (a full-screen dialog's body) keeps its content
     * above the system's navigation bar: its bottom padding grows by the bar's height, when there is one.
     */
    public static void adjustView(android.view.ViewGroup view, Context context) {
        if (view == null || !hasNavBar()) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() + getNavigationBarHeight(context));
    }

    /**
     * The network mode that the flow-package pages read: one of NetworkUtils' TYPE_ values, so that
     * a mode above 2 (TYPE_3G) is Wi-Fi, 4G or 5G, on which the remaining flow is refreshed.
     */
    public static int getSimMode(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /** Large screens (tablets, unfolded phones) lay out wrongly after a configuration change. */
    public static boolean needFixLayoutOnConfigChange() {
        return isLargeScreen();
    }

    /** Background work that the user doesn't wait for starts later on devices that aren't high end. */
    public static boolean shouldDelayBackgroundWork() {
        return !isHighEndDevice();
    }

    /** The one-key volume boost can act here: the device lets the app set its music volume (it isn't fixed). */
    public static boolean isOneKeyIncAvailable(android.content.Context context) {
        android.media.AudioManager am = context == null ? null
                : (android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
        return am != null && !am.isVolumeFixed();
    }

    /** Young mode keeps the skin as it is: no skin is set from the player then. */
    public static boolean isSkinChangeBlocked() {
        return com.zaltatro.common.youngmode.YoungModeManager.isYoungModeOn();
    }

    /** The activity comes back under the page: its window lays itself out again. */
    public static void refreshActivity(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().requestLayout();
        }
    }
}
