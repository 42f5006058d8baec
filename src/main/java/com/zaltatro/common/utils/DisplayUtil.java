package com.zaltatro.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * The screen helpers under the name the older screens use; they hand on to DisplayUtils.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * A horizontal progress bar's drawable: rounded track in the given colour, the progress over it in the skin's
     * widget colour.
     */
    public static android.graphics.drawable.Drawable createProgressDrawable(int backgroundColor) {
        float radius = DisplayUtils.dip2px(2f);
        android.graphics.drawable.GradientDrawable track = new android.graphics.drawable.GradientDrawable();
        track.setColor(backgroundColor);
        track.setCornerRadius(radius);
        android.graphics.drawable.GradientDrawable bar = new android.graphics.drawable.GradientDrawable();
        bar.setColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                .getColor(com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET));
        bar.setCornerRadius(radius);
        android.graphics.drawable.ClipDrawable progress = new android.graphics.drawable.ClipDrawable(bar,
                android.view.Gravity.START, android.graphics.drawable.ClipDrawable.HORIZONTAL);
        android.graphics.drawable.LayerDrawable layers = new android.graphics.drawable.LayerDrawable(
                new android.graphics.drawable.Drawable[]{track, progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /**
     * A seek bar's track drawables, height px tall with corners of radius px: [0] the whole layered
     * drawable (for setProgressDrawable), [1] its background track and [2] its progress part. A
     * secondaryColor of -1 leaves out the secondary-progress layer.
     */
    public static android.graphics.drawable.Drawable[] createSeekBarDrawables(int progressColor, int backgroundColor,
            int secondaryColor, int height, float radius) {
        android.graphics.drawable.GradientDrawable track = roundRect(backgroundColor, radius, height);
        android.graphics.drawable.ClipDrawable progress = new android.graphics.drawable.ClipDrawable(
                roundRect(progressColor, radius, height), android.view.Gravity.START,
                android.graphics.drawable.ClipDrawable.HORIZONTAL);
        android.graphics.drawable.LayerDrawable layers;
        if (secondaryColor == -1) {
            layers = new android.graphics.drawable.LayerDrawable(new android.graphics.drawable.Drawable[]{track, progress});
            layers.setId(0, android.R.id.background);
            layers.setId(1, android.R.id.progress);
        } else {
            android.graphics.drawable.ClipDrawable secondary = new android.graphics.drawable.ClipDrawable(
                    roundRect(secondaryColor, radius, height), android.view.Gravity.START,
                    android.graphics.drawable.ClipDrawable.HORIZONTAL);
            layers = new android.graphics.drawable.LayerDrawable(
                    new android.graphics.drawable.Drawable[]{track, secondary, progress});
            layers.setId(0, android.R.id.background);
            layers.setId(1, android.R.id.secondaryProgress);
            layers.setId(2, android.R.id.progress);
        }
        return new android.graphics.drawable.Drawable[]{layers, track, progress};
    }

    /** A gradient of the colors in the orientation, its corners rounded as radii gives them (px, eight values). */
    public static android.graphics.drawable.GradientDrawable createGradientDrawable(
            android.graphics.drawable.GradientDrawable.Orientation orientation, int[] colors, float[] radii) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable(orientation, colors);
        if (radii != null) {
            drawable.setCornerRadii(radii);
        }
        return drawable;
    }

    /** A left-to-right gradient of the colors with corners of the given radius (px). */
    public static android.graphics.drawable.GradientDrawable createRoundDrawable(int[] colors, int radius) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** A rectangle filled with color whose corners have the given radius (px). */
    public static android.graphics.drawable.GradientDrawable createRoundRectDrawable(int color, float radius) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static android.graphics.drawable.GradientDrawable roundRect(int color, float radius, int height) {
        android.graphics.drawable.GradientDrawable drawable = createRoundRectDrawable(color, radius);
        if (height > 0) {
            drawable.setSize(-1, height);
        }
        return drawable;
    }

    /** Whether the user has switched mobile data off in the system settings. */
    public static boolean isMobileDataDisabled(Context context) {
        return android.provider.Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 0;
    }

    public static int dip2px(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }

    /** The device a log line was written on: brand and model. */
    public static String getInfo() { return android.os.Build.BRAND + " " + android.os.Build.MODEL; }

    /** The system under the app: Android's release and API level. */
    public static String getExtraInfo() { return "Android " + android.os.Build.VERSION.RELEASE + "/" + android.os.Build.VERSION.SDK_INT; }
    public static float dip2pxFloat(Context context, float dp) { return DisplayUtils.dip2pxFloat(context, dp); }
    public static int dipToPx(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }
    public static int dpToPx(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }
    public static int dp2px(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }
    public static int dipToPixels(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }
    public static int dipToPixel(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }
    public static int dpToPixel(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }

    /** dp scaled with the user's font size, for paddings beside text. */
    public static int dip2pxScaled(Context context, float dp) {
        return (int) (dp * SystemUtils.metrics(context).scaledDensity + 0.5f);
    }

    public static int sp2px(Context context, float sp) { return DisplayUtils.sp2px(context, sp); }
    public static int getScreenWidth(Context context) { return DisplayUtils.getScreenWidth(context); }
    /** The screen width in dp, for layouts that pick a variant by width. */
    public static int getWidthDp(Context context) {
        return (int) (getScreenWidth(context) / SystemUtils.metrics(context).density + 0.5f);
    }
    public static int getScreenHeight(Context context) { return DisplayUtils.getScreenHeight(context); }
    public static int getDisplayWidth(Context context) { return DisplayUtils.getScreenWidth(context); }
    public static int getDisplayHeight(Context context) { return DisplayUtils.getScreenHeight(context); }
    public static int[] getScreenSize(Context context) { return DisplayUtils.getScreenSize(context); }
    public static int getStatusBarHeight(Context context) { return DisplayUtils.getStatusBarHeight(context); }
    public static long getAppId() { return DisplayUtils.getAppId(); }
    public static int getSdkVersion() { return DisplayUtils.getSdkVersion(); }
    public static int getSdkInt() { return DisplayUtils.getSdkInt(); }
    public static int getApiLevel() { return DisplayUtils.getSdkInt(); }
    public static String getDeviceId(Context context) { return DisplayUtils.getDeviceId(context); }
    public static String getImei(Context context) { return DisplayUtils.getImei(context); }
    public static String getDeviceInfo(Context context) { return DisplayUtils.getDeviceInfo(context); }
    public static String getDeviceModel() { return DisplayUtils.getDeviceModel(); }
    public static int getVersionCode(Context context) { return DisplayUtils.getVersionCode(context); }
    public static String getVersion(Context context) { return DisplayUtils.getVersionName(context); }
    public static boolean isNetworkAvailable(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean isNetworkConnected(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean hasNetwork(Context context) { return NetworkUtils.isNetworkAvailable(context); }
    public static boolean isNetworkUnavailable(Context context) { return !NetworkUtils.isNetworkAvailable(context); }
    /** The kind of network in use (its type name), as NetworkUtils names it. */
    public static String getNetworkName(Context context) { return NetworkUtils.getNetType(context); }
    public static boolean isWifiConnected(Context context) { return NetworkUtils.isWifi(context); }
    /** The app's offline mode (no network use, switched by the net-mode setting) is on. */
    public static boolean isDataSaverOn(Context context) { return NetworkUtils.isOfflineMode(context); }
    public static boolean isSdCardAvailable() { return DisplayUtils.hasSdCard(); }
    public static boolean isSdCardAvailable(Context context) { return DisplayUtils.hasSdCard(); }
    public static boolean hasStorage() { return DisplayUtils.hasSdCard(); }

    /** Text colours of a tab: selected while selected, normal otherwise. */
    public static ColorStateList createColorStateList(int normal, int selected) {
        return new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}}, new int[] {selected, normal});
    }

    public static boolean hasCamera(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isCameraAvailable(Context context) { return hasCamera(context); }

    /** Pixels in dp. */
    public static int px2dip(Context context, float px) {
        return (int) (px / SystemUtils.metrics(context).density + 0.5f);
    }

    public static int toPx(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }

    public static android.view.Menu createMenu(Context context) { return DisplayUtils.createMenu(context); }

    public static void hideSoftInput(android.app.Activity activity) { DisplayUtils.hideSoftInput(activity); }
    public static void showSoftInput(android.content.Context context, android.view.View view) { DisplayUtils.showSoftInput(context, view); }

    /** The items of type of a list that came as a Serializable extra; empty when the extra is no list. */
    public static <T> java.util.List<T> getSerializableList(java.io.Serializable extra, Class<T> type) {
        java.util.List<T> result = new java.util.ArrayList<>();
        if (extra instanceof java.util.List) {
            for (Object item : (java.util.List<?>) extra) {
                if (type.isInstance(item)) {
                    result.add(type.cast(item));
                }
            }
        }
        return result;
    }

    public static void hideSoftInput(android.app.Activity activity, android.widget.EditText editText) {
        DisplayUtils.hideSoftInput(activity, editText);
    }

    /** Lays a full-screen page out again under a transparent status bar, as the system may reset it while away. */
    public static void refreshWindow(android.app.Activity activity) {
        com.zaltatro.common.utils.statusbar.StatusBarUtils.setStatusBarTransparent(activity, true);
    }

    public static String getDevice(Context context) { return DisplayUtils.getDevice(context); }
    /** The device's model name, as the live service's requests send it. */
    public static String getDeviceName(Context context) { return android.os.Build.MODEL; }
    public static String getDeviceId2(Context context) { return DisplayUtils.getAlternateMid(context); }
    public static int getAppVersionCode(Context context) { return DisplayUtils.getVersionCode(context); }

    /** The release channel as a number; 0 without one. */
    public static int getChannelId() { return StringUtils.parseInt(DisplayUtils.getChannel(null), 0); }

    public static int pxToDp(Context context, float px) { return px2dip(context, px); }
    public static int dpToPxSize(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }
    public static int dpToPxRounded(Context context, float dp) { return DisplayUtils.dip2px(context, dp); }

    /** The app install's uuid. */
    public static String getUuid() { return com.zaltatro.common.environment.UserPrefs.getUuid(); }

    /** The text as a URL parameter (UTF-8). */
    public static String encode(String text) { return DisplayUtils.encodeParam(text); }

    /** Whether the screen has the system's navigation bar at its bottom. */
    public static boolean hasNavigationBar(Context context) { return DisplayUtils.getNavigationBarHeight(context) > 0; }
    public static boolean hasNavigationBar() { return hasNavigationBar(null); }

    /** The colour halfway between the two, channel by channel (alpha included). */
    public static int mixColors(int a, int b) {
        return android.graphics.Color.argb((android.graphics.Color.alpha(a) + android.graphics.Color.alpha(b)) / 2,
                (android.graphics.Color.red(a) + android.graphics.Color.red(b)) / 2,
                (android.graphics.Color.green(a) + android.graphics.Color.green(b)) / 2,
                (android.graphics.Color.blue(a) + android.graphics.Color.blue(b)) / 2);
    }

    /** One-tap sign-in needs the carrier to check the number of a ready SIM. */
    public static boolean isQuickLoginSupported(Context context) {
        if (context == null) {
            return false;
        }
        android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == android.telephony.TelephonyManager.SIM_STATE_READY;
    }
    /** Whether a Bluetooth headset or headphones are connected (false without Bluetooth or its permission). */
    public static boolean isBluetoothHeadsetConnected() {
        try {
            android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled()
                    && (adapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET)
                    == android.bluetooth.BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(android.bluetooth.BluetoothProfile.A2DP)
                    == android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Whether wired or Bluetooth headphones are on. */
    public static boolean isHeadsetOn(Context context) {
        android.media.AudioManager audioManager = context == null ? null
                : (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return (audioManager != null && audioManager.isWiredHeadsetOn()) || isBluetoothHeadsetConnected();
    }

    /** Whether the device plays out at 48 kHz or more, which the recorder's forced high-rate path needs. */
    public static boolean canUseForcedSample(Context context) {
        android.media.AudioManager audioManager = context == null ? null
                : (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        String rate = audioManager.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        try {
            return rate != null && Integer.parseInt(rate) >= 48000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The display's cutout (Android 10 on reports it per display), or null when it has none. */
    private static android.view.DisplayCutout getCutout(Context context) {
        if (context == null || android.os.Build.VERSION.SDK_INT < 29) {
            return null;
        }
        android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = wm == null ? null : wm.getDefaultDisplay();
        return display == null ? null : display.getCutout();
    }

    /** Width and height in px of the display's cutout; {0, 0} when it has none. */
    public static int[] getNotchSize(Context context) {
        android.view.DisplayCutout cutout = getCutout(context);
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return new int[]{0, 0};
        }
        android.graphics.Rect rect = cutout.getBoundingRects().get(0);
        return new int[]{rect.width(), rect.height()};
    }

    /** The display has rounded (curved) corners, as Android 12 on reports them. */
    public static boolean isCurvedScreen(Context context) {
        if (context == null || android.os.Build.VERSION.SDK_INT < 31) {
            return false;
        }
        android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = wm == null ? null : wm.getDefaultDisplay();
        android.view.RoundedCorner corner = display == null ? null
                : display.getRoundedCorner(android.view.RoundedCorner.POSITION_TOP_LEFT);
        return corner != null && corner.getRadius() > 0;
    }

    /** A cutout that fits inside the standard status bar: a hole in the screen rather than a notch. */
    public static boolean hasPunchHole(Context context) {
        return getCutout(context) != null && !com.zaltatro.common.utils.notch.NotchScreenUtil.getInstance().hasNotch();
    }

    /**
     * The height of the top banner: the display's width over 4.8, the shape TopBannerView gives the
     * discovery page's banner pictures; pages that paint a banner behind their top use it too.
     */
    public static int getTopBannerHeight(Context context) {
        return (int) (getScreenWidth(context) / 4.8);
    }
}
