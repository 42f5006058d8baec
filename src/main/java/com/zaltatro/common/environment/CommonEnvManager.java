package com.zaltatro.common.environment;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The state of the running app that many screens read: the signed-in user (kept by UserPrefs and
 * the session preferences), the sound-effect lock and the connected Bluetooth device.
 */
public class CommonEnvManager {
    /** Above 0 while something holds the sound effects, so they may not be switched. */
    private static volatile int effectLockState = 0;
    private static volatile String bluetoothDeviceName = "";

    public static long getUserId() {
        return UserPrefs.getUserId();
    }

    public static long getUserID() {
        return getUserId();
    }

    public static long getValidUserId() {
        return UserPrefs.getValidUserId();
    }

    public static boolean isLogin() {
        return UserPrefs.isLogin();
    }

    /** Records a sign-out (false) or sign-in (true) in the session preferences. */
    public static void setLoggedIn(boolean loggedIn) {
        PreferenceManager2.getInstance().putBoolean("loggedIn", loggedIn);
    }

    public static int getVipType() {
        return UserPrefs.getVipType();
    }

    public static boolean isVip() {
        return UserPrefs.hasVipOrTrial();
    }

    /** Whether failures are reported to the statistics (the statistics reporting is on). */
    public static boolean isErrorReportEnabled() {
        return com.zaltatro.common.statistics.report.StatisticsReporter.isEnabled();
    }

    public static String getUserName() {
        return UserPrefs.getUserName();
    }

    public static String getNickName() {
        return UserPrefs.getNickname();
    }

    public static String getBoundPhone() {
        return UserPrefs.getBoundPhone();
    }

    public static int getEffectLockState() {
        return effectLockState;
    }

    public static void setBluetoothDeviceName(String name) {
        bluetoothDeviceName = name == null ? "" : name;
    }

    /** The song to play that an outside app handed over with the PLAYSONG broadcast, or null. */
    private static volatile String playSongParam;

    public static String getPlaySongParam() {
        return playSongParam;
    }

    public static void setPlaySongParam(String param) {
        playSongParam = param;
    }

    /** The source that the downloads about to start are counted under (a page's id; 2006 by default). */
    private static volatile int sourceId = 2006;

    public static void setSourceId(int id) {
        sourceId = id;
    }

    public static int getSourceId() {
        return sourceId;
    }

    /** The download limit of the user's music package, as kept for the user (0 when none). */
    public static int getDownloads() {
        return PreferenceManager2.getInstance().getDownloads();
    }
}
