package com.zaltatro.android.app.process;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.android.app.KGApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide state of the app's environment: whether it is online, the rows picked in the list
 * being edited, the splash's progress, the playback's buffering state and small counters that
 * statistics read.
 */
public class EnvManager {

    /** The rows picked in the list in edit mode: position to song id, in the order picked. */
    private static final Map<Integer, Long> selected = new LinkedHashMap<>();
    private static boolean selectByID;
    private static volatile boolean buffering;
    private static volatile boolean splashReady;
    private static volatile boolean splashCacheReady;
    private static volatile boolean splashScheduled;
    private static volatile boolean splashUpdateSuccess;
    private static volatile boolean hasAppStartSent;
    private static volatile boolean dayUseFailResend;
    private static volatile boolean kpiReportDisabled;
    private static volatile boolean receiveVIP;
    private static volatile boolean cover;
    private static volatile boolean exit;
    private static volatile int activityIndex;
    private static volatile int roomSize;
    private static volatile int musicAlarmSelectedPosition = -1;
    private static volatile long musicAlarmDuration;
    private static volatile boolean viperEchoEnabled;
    private static volatile int addToFavCount;
    private static volatile int playCount;
    private static volatile int radioPlayCount;
    private static volatile int netSongPauseCount;
    private static volatile long dauDate;
    private static volatile long newDauDate;
    private static volatile String maxDownloadQuality;

    /** The app may go to the network: the device has a connected network. */
    public static boolean isOnline() {
        Context context = KGApplication.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The environment is set up: the application context is there. */
    public static boolean isEnvReady() {
        return KGApplication.getContext() != null;
    }

    // ---- the rows picked in edit mode

    /** Whether picked rows are told apart by song id (true) or by position (false). */
    public static synchronized void setSeleteIsUseID(boolean useID) {
        selectByID = useID;
    }

    public static synchronized void addToSelectedList(int position, long id) {
        selected.put(position, id);
    }

    /** Picks many rows at once: positions[i] goes with ids[i]. */
    public static synchronized void addToSelectedList(int[] positions, long[] ids) {
        for (int i = 0; i < positions.length && i < ids.length; i++) {
            selected.put(positions[i], ids[i]);
        }
    }

    public static synchronized void removeFromSelectedList(int position, long id) {
        if (selectByID) {
            selected.values().remove(id);
        } else {
            selected.remove(position);
        }
    }

    public static synchronized boolean isEditItemSelected(int position) {
        return selected.containsKey(position);
    }

    public static synchronized boolean isSelectedListContain(int position) {
        return selected.containsKey(position);
    }

    /** Whether the row of this id (a song's or task's id) is picked. */
    public static synchronized boolean isSelectedListContain(long id) {
        return selected.containsValue(id);
    }

    public static synchronized void clearSelectedList() {
        selected.clear();
    }

    public static synchronized int getSelectedSize() {
        return selected.size();
    }

    public static synchronized boolean isSelectedEmpty() {
        return selected.isEmpty();
    }

    public static synchronized int[] getSelectedPositions() {
        int[] positions = new int[selected.size()];
        int i = 0;
        for (int position : selected.keySet()) {
            positions[i++] = position;
        }
        return positions;
    }

    public static synchronized long[] getSelectedIds() {
        long[] ids = new long[selected.size()];
        int i = 0;
        for (long id : selected.values()) {
            ids[i++] = id;
        }
        return ids;
    }

    public static synchronized List<Integer> getSelectedPositionList() {
        return new ArrayList<>(selected.keySet());
    }

    public static synchronized List<Long> getSelectedIdsList() {
        return new ArrayList<>(selected.values());
    }

    // ---- the splash

    public static boolean isSplashReady() {
        return splashReady;
    }

    public static void setSplashReady(boolean ready) {
        splashReady = ready;
    }

    public static void setSplashCacheReady(boolean ready) {
        splashCacheReady = ready;
    }

    public static boolean isSplashScheduled() {
        return splashScheduled;
    }

    public static void setSplashScheduled(boolean scheduled) {
        splashScheduled = scheduled;
    }

    public static boolean isSplashUpdateSuccess() {
        return splashUpdateSuccess;
    }

    public static void setSplashUpdateSuccess(boolean success) {
        splashUpdateSuccess = success;
    }

    // ---- playback and pages

    public static boolean isBuffering() {
        return buffering;
    }

    public static void setBuffering(boolean isBuffering) {
        buffering = isBuffering;
    }

    public static boolean isExit() {
        return exit;
    }

    /** The index of the screen in front, as the screens set it. */
    public static int getCurrentActivityIndex() {
        return activityIndex;
    }

    public static void setActivityIndex(int index) {
        activityIndex = index;
    }

    public static int getRoomSize() {
        return roomSize;
    }

    public static void setRoomSize(int size) {
        roomSize = size;
    }

    /** The position picked in the music alarm's list, or -1. */
    public static int getMusicAlarmSelectedPosition() {
        return musicAlarmSelectedPosition;
    }

    public static void setMusicAlarmSelectedPosition(int position) {
        musicAlarmSelectedPosition = position;
    }

    public static boolean getIsReceiveVIP() {
        return receiveVIP;
    }

    public static boolean isCover() {
        return cover;
    }

    public static String getMaxDownloadQuality() {
        return maxDownloadQuality;
    }

    // ---- statistics

    public static boolean isKpiReportDisabled() {
        return kpiReportDisabled;
    }

    public static boolean getHasAppStartSent() {
        return hasAppStartSent;
    }

    public static boolean isDayUseFailResend() {
        return dayUseFailResend;
    }

    public static void setNewDauDate(long date) {
        newDauDate = date;
    }

    /** The day of the last daily-use report. */
    public static void updateDAUDate(long date) {
        dauDate = date;
    }

    public static void addBehaviorAddToFavCount() {
        addToFavCount++;
    }

    /** Counts a song that starts playing. */
    public static void addBehaviorPlayCount() {
        playCount++;
    }

    /** Counts a song that starts playing in radio mode. */
    public static void addBehaviorRadioPlayCount() {
        radioPlayCount++;
    }

    /** Counts a pause of a net song. */
    public static void addNetSongPauseTotalNum() {
        netSongPauseCount++;
    }

    /** The sleep timer's length in ms, as the user chose it when starting it. */
    public static long getMusicAlarmDuration() {
        return musicAlarmDuration;
    }

    public static void setMusicAlarmDuration(long durationMs) {
        musicAlarmDuration = durationMs;
    }

    /** The listening echo was switched on for this run (on Wi-Fi, with the auto setting on). */
    public static boolean isViperEchoEnabled() {
        return viperEchoEnabled;
    }

    public static void setViperEchoEnabled(boolean enabled) {
        viperEchoEnabled = enabled;
    }

    /** Whether the listening echo is to switch on with playback, as the audio effect settings keep it. */
    public static boolean isEchoEnabled() {
        return com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isViperEchoAutoEnable();
    }
}
