/*
 * Keeps the app's flags, counters, timestamps and session strings in one SharedPreferences file
 * named "fore_process", reached through a singleton that is created on first use. Each public
 * static accessor calls getInstance() and then one private typed helper. Each helper first asks
 * getPreferences() for the file and falls back to the caller's default, or to false for writes,
 * when no file can be opened. Most writes use commit() and so block until done; the auto-save IMEI
 * write is queued with apply(). Two static fields keep values derived from the file in memory, the
 * guide flag is also mirrored into DiscoveryTagHelper, and the nested IpcStore wraps one
 * IpcCallback per store name.
 */
package com.zaltatro.common.preferences;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DeviceModelUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.DisplayUtil;

public class PreferenceStore {
    /**
     * Left null until the first getInstance() call, which builds the store; every accessor goes
     * through that call.
     */
    private static volatile PreferenceStore instance;
    /**
     * Key names for values in the store. The new-song keys are prefixes: a tab number or string is
     * appended, so newSongSinceIdKey with tab 3 reads and writes
     * "LAST_NEW_SONG_PUBLISH_SINCE_ID3".
     */
    static String mainPageRecommendLastTab1Key = "X_MAIN_PAGE_RECOMMEND_LAST_TAB1";
    static String newSongShowRecommendTimeKey = "LAST_NEW_SONG_PUBLISH_SHOW_RECOMMEND_TIME";
    static String newSongRequestRecommendTimeKey = "LAST_NEW_SONG_PUBLISH_REQUEST_RECOMMEND_TIME";
    static String newSongSinceIdKey = "LAST_NEW_SONG_PUBLISH_SINCE_ID";
    static String newSongPullDownTipsKey = "NEW_SONG_PUBLISH_PULL_DOWN_TIPS";
    static String personalRecommendInitedKey = "PERSONAL_RECOMMEND_INITED";
    static String mainPageRecommendLastTabKey = "MAIN_PAGE_RECOMMEND_LAST_TAB";
    static String specialListRequestRecommendTimeKey = "MAIN_PAGE_SPECIAL_LIST_REQUEST_RECOMMEND_TIME";
    static String specialListRequestExpireTimeKey = "MAIN_PAGE_SPECIAL_LIST_REQUEST_EXPIRE_TIME";
    static String newSongRefreshElapsedRealtimeKey = "NEW_SONG_PUBLISH_REFRESH_ELAPSED_REALTIME";
    static String newSongLastRequestNumKey = "NEW_SONG_PUBLISH_LAST_REQUEST_NUM";
    static String needSelectNewSongTabKey = "need_selected_new_song_tab_next_time";
    /**
     * In-memory tab index from getCachedFlag(); -1 means not yet computed, so getCachedFlag()
     * reads the tab config again on its next call.
     */
    private static int cachedFlag;
    static String kanRedDotShowedExpiredTimeKey = "last_kan_red_dot_showed_expired_time";
    static String kanRedDotDismissedExpiredTimeKey = "last_kan_red_dot_dimissed_expired_time";
    static String oppoNotificationDialogShownKey = "has_shown_oppo_notification_dialog";
    static String voiceHelperUseDebugApiKey = "voicehelper_use_debug_api";
    /**
     * Holds the value read for "IS_DISPLAYSINGERALBUM" on the first isSingerAlbumDisplayed() call;
     * null means not read yet. Nothing in this class clears it, so later changes to the stored
     * value are not seen in this process.
     */
    private static Boolean singerAlbumDisplayFlag;
    static String xMainPageRecommendLastTabKey = "X_MAIN_PAGE_RECOMMEND_LAST_TAB";
    private final Context context;
    private final String fileName;
    private final int mode;

    static {
        // Start both caches in their unset state: -1 for the tab index and null for the album
        // flag.
        PreferenceStore.cachedFlag = -1;
        PreferenceStore.singerAlbumDisplayFlag = null;
    }

    private PreferenceStore(final Context context, final String fileName, final int mode) {
        // The application context is kept because the singleton lives for the whole process,
        // longer than any caller's own component.
        this.context = context.getApplicationContext();
        this.fileName = fileName;
        this.mode = mode;
    }

    /**
     * Returns null when the file name is null or empty. Every helper checks for that null, so a
     * missing file gives the caller's default or false and never an exception.
     */
    private SharedPreferences getPreferences() {
        if (TextUtils.isEmpty(this.fileName)) {
            if (DebugLog.enabled) {
                DebugLog.debug("SharedPreferencesDelegate::getSharedPreferences", "error mNameOfFile " + this.fileName + " mode " + this.mode);
            }
            return null;
        }
        return this.context.getSharedPreferences(this.fileName, this.mode);
    }

    /**
     * commit() writes to disk before it returns, and its result is passed on; false also means no
     * file was available.
     */
    private boolean putStringSync(final String s, final String s2) {
        final SharedPreferences preferences = this.getPreferences();
        return preferences != null && preferences.edit().putString(s, s2).commit();
    }

    /**
     * apply() only queues the write and returns at once, so this helper has no success result to
     * report.
     */
    private void putStringAsync(final String s, final String s2) {
        final SharedPreferences preferences = this.getPreferences();
        if (preferences != null) {
            preferences.edit().putString(s, s2).apply();
        }
    }

    /**
     * The default s2 comes back both when there is no file and when the key was never written.
     */
    private String getString(final String s, final String s2) {
        final SharedPreferences preferences = this.getPreferences();
        if (preferences != null) {
            return preferences.getString(s, s2);
        }
        return s2;
    }

    private boolean putBooleanSync(final String s, final boolean b) {
        final SharedPreferences preferences = this.getPreferences();
        return preferences != null && preferences.edit().putBoolean(s, b).commit();
    }

    private boolean getBoolean(final String s, final boolean b) {
        final SharedPreferences preferences = this.getPreferences();
        if (preferences != null) {
            return preferences.getBoolean(s, b);
        }
        return b;
    }

    private boolean putIntSync(final String s, final int n) {
        final SharedPreferences preferences = this.getPreferences();
        return preferences != null && preferences.edit().putInt(s, n).commit();
    }

    private int getInt(final String s, final int n) {
        final SharedPreferences preferences = this.getPreferences();
        if (preferences != null) {
            return preferences.getInt(s, n);
        }
        return n;
    }

    private boolean putLongSync(final String s, final long n) {
        final SharedPreferences preferences = this.getPreferences();
        return preferences != null && preferences.edit().putLong(s, n).commit();
    }

    private long getLong(final String s, final long n) {
        final SharedPreferences preferences = this.getPreferences();
        if (preferences != null) {
            return preferences.getLong(s, n);
        }
        return n;
    }

    /**
     * Opens the file "fore_process" with mode 0, which is Context.MODE_PRIVATE, the file private
     * to this app.
     */
    private static PreferenceStore getInstance() {
        if (PreferenceStore.instance == null) {
            PreferenceStore.instance = new PreferenceStore(KGCommonApplication.getContext(), "fore_process", 0);
        }
        return PreferenceStore.instance;
    }

    public static void setAutoSelectKanTab(final boolean b) {
        getInstance().putBooleanSync("auto_select_kan_tab", b);
    }

    public static boolean isAutoSelectKanTab() {
        return getInstance().getBoolean("auto_select_kan_tab", false);
    }

    public static boolean setFirstStart(final boolean b) {
        return getInstance().putBooleanSync("key_is_first_start", b);
    }

    /**
     * The caller's default is returned until setFirstStart has stored a value.
     */
    public static boolean isFirstStart(final boolean b) {
        return getInstance().getBoolean("key_is_first_start", b);
    }

    /** Whether the app was started before: the first start's flag was cleared. */
    public static boolean hasLaunchedBefore() {
        // Passes true as the default, so a fresh install reports false here; it reports true only
        // after setFirstStart(false) was stored.
        return !isFirstStart(true);
    }

    /** Whether the first-launch guide was shown (isShowGuide under the name the start uses). */
    public static boolean isGuideFinished() {
        // Goes through isShowGuide(), so the DiscoveryTagHelper fallback applies here as well.
        return isShowGuide();
    }

    public static boolean setGuideFinished(final boolean b) {
        return setShowGuide(b);
    }

    /** Waits until the writes queued on this store are on disk, as the main screen goes. */
    public static void flush() {
        // Commits an empty edit on the same file; does nothing when the file cannot be opened.
        final SharedPreferences preferences = getInstance().getPreferences();
        if (preferences != null) {
            preferences.edit().commit();
        }
    }

    public static int getAppVersionCode(final int n) {
        return getInstance().getInt("key_app_version_code", n);
    }

    public static boolean setAppVersionCode(final int n) {
        return getInstance().putIntSync("key_app_version_code", n);
    }

    public static void setAutoSaveImei(final String s) {
        // The only write in the class that uses apply(), so a read straight after it may still see
        // the old value on disk.
        getInstance().putStringAsync("auto_save_imei", s);
    }

    public static String getAutoSaveImei() {
        return getInstance().getString("auto_save_imei", "");
    }

    public static void setRichImei(final String s) {
        getInstance().putStringSync("key_rich_imei", s);
    }

    public static String getRichImei() {
        // Unlike getAutoSaveImei, the default here is null, so callers must check for null as well
        // as for empty.
        return getInstance().getString("key_rich_imei", null);
    }

    public static boolean setDebugFlag(final int n) {
        return getInstance().putIntSync("key_is_debug_flag_v2", n);
    }

    public static int getDebugFlag() {
        // Returns -1 when the key was never set, so callers can tell "unset" apart from a stored
        // 0.
        return getInstance().getInt("key_is_debug_flag_v2", -1);
    }

    public static int getDebugLineFlag() {
        return getInstance().getInt("key_is_debug_line_flag", 0);
    }

    public static boolean setDebugLogFileVersion(final int n) {
        return getInstance().putIntSync("key_debug_log_file_version", n);
    }

    public static int getDebugLogFileVersion() {
        return getInstance().getInt("key_debug_log_file_version", 0);
    }

    public static boolean isShowGuide() {
        boolean b;
        // Reads the local store first; only a false result, which is either unset or a stored
        // false, leads on to DiscoveryTagHelper.
        final boolean flag = b = getInstance().getBoolean("is_show_guide", false);
        // Fall back to the other store when the flag is not set here
        if (!flag) {
            try {
                // For example, local false and helper true gives true; a local true never reaches
                // this line.
                b = DiscoveryTagHelper.getBoolean("is_show_guide", false);
            }
            catch (Exception ex) {
                if (DebugLog.enabled) {
                    DebugLog.printError(ex);
                    // If the helper throws, the local value, which is false here, is returned.
                    // Both branches keep that value and differ only in the logging.
                    b = flag;
                }
                else {
                    b = flag;
                }
            }
        }
        return b;
    }

    public static boolean setShowGuide(final boolean b) {
        try {
            // Writes the helper store first. Its failures are logged only when debug logging is on
            // and are otherwise ignored, so the local write below still happens.
            DiscoveryTagHelper.putBoolean("is_show_guide", b);
            if (b) {
                // The guide version is recorded only when the flag becomes true; setting false
                // leaves any earlier version in place in both stores.
                DiscoveryTagHelper.putInt("show_guide_version", DeviceModelUtil.getFixedVersion());
            }
        }
        catch (Exception ex) {
            if (DebugLog.enabled) {
                DebugLog.printError(ex);
            }
        }
        if (b) {
            getInstance().putIntSync("show_guide_version", DeviceModelUtil.getFixedVersion());
        }
        // The return value reflects only the local commit, not the DiscoveryTagHelper writes.
        return getInstance().putBooleanSync("is_show_guide", b);
    }

    public static boolean isSelectSkinSuccessShown() {
        return getInstance().getBoolean("has_show_select_skin_success", false);
    }

    public static boolean setSelectSkinSuccessShown(final boolean b) {
        return getInstance().putBooleanSync("has_show_select_skin_success", b);
    }

    /** The user picked a skin on the skin choice shown after an upgrade. */
    public static boolean isSkinSelected() {
        return getInstance().getBoolean("is_skin_selected", false);
    }

    public static boolean setSkinSelected(final boolean b) {
        return getInstance().putBooleanSync("is_skin_selected", b);
    }

    public static boolean setAppState(final int n) {
        return getInstance().putIntSync("app_state", n);
    }

    public static boolean setFixSongQualityStep(final int n) {
        return getInstance().putIntSync("fix_song_qualtiy_step", n);
    }

    public static int getFixSongQualityStep(final int n) {
        return getInstance().getInt("fix_song_qualtiy_step", n);
    }

    public static int getNewVersionAppStartTimes(final int n) {
        return getInstance().getInt("new_version_app_start_times", n);
    }

    public static void setNewVersionAppStartTimes(final int n) {
        getInstance().putIntSync("new_version_app_start_times", n);
    }

    public static boolean isStatisticExperienceSelected(final boolean b) {
        return getInstance().getBoolean("is_selected_statistic_experience", b);
    }

    public static void setStatisticExperienceSelected(final boolean b) {
        getInstance().putBooleanSync("is_selected_statistic_experience", b);
    }

    public static boolean isFragmentTransactionTraceEnabled() {
        return getInstance().getBoolean("fragment_transaction_trace_enable", false);
    }

    /** The live module's hot mode, as the user left it. */
    public static boolean isHotModeEnabled() {
        return getInstance().getBoolean("hot_mode_enabled", false);
    }

    public static void setHotModeEnabled(final boolean b) {
        getInstance().putBooleanSync("hot_mode_enabled", b);
    }

    public static void setNeedSelectNewSongTab(final boolean b) {
        getInstance().putBooleanSync(needSelectNewSongTabKey, b);
    }

    public static boolean isNeedSelectNewSongTab() {
        return getInstance().getBoolean(needSelectNewSongTabKey, false);
    }

    public static void setKanRedDotDismissedExpiredTime(final int n) {
        getInstance().putIntSync(kanRedDotDismissedExpiredTimeKey, n);
    }

    public static void setNewSongShowRecommendTime(final int n) {
        // Stores the wall-clock time of the call under the prefix plus n, e.g. n=2 writes
        // now-millis to "LAST_NEW_SONG_PUBLISH_SHOW_RECOMMEND_TIME2".
        final String value = newSongShowRecommendTimeKey + n;
        getInstance().putLongSync(value, System.currentTimeMillis());
    }

    public static void setNewSongRequestRecommendTime(final int n) {
        final String value = newSongRequestRecommendTimeKey + n;
        getInstance().putLongSync(value, System.currentTimeMillis());
    }

    public static void setNewSongSinceId(final int n, final long n2) {
        // Zero or negative ids are dropped, so a stored id is never replaced by 0 or a negative
        // value; getNewSongSinceId returns 0 when none was stored.
        if (n2 <= 0L) {
            return;
        }
        final String value = newSongSinceIdKey + n;
        getInstance().putLongSync(value, n2);
    }

    public static long getNewSongSinceId(final int n) {
        return getInstance().getLong(newSongSinceIdKey + n, 0L);
    }

    /** The number stored under the caller's key; 0 when none is. */
    public static long getLong(final String key) {
        // Any key in the same file can be read here, so the caller's key shares one namespace with
        // all the named keys above.
        return getInstance().getLong(key, 0L);
    }

    public static void putLong(final String key, final long value) {
        getInstance().putLongSync(key, value);
    }

    public static void putInt(final String key, final int value) {
        getInstance().putIntSync(key, value);
    }

    public static void setPersonalRecommendInited(final boolean b) {
        getInstance().putBooleanSync(personalRecommendInitedKey, b);
    }

    public static boolean isPersonalRecommendInited() {
        return getInstance().getBoolean(personalRecommendInitedKey, false);
    }

    public static int getMainPageRecommendLastTab() {
        return getInstance().getInt(mainPageRecommendLastTabKey, 0);
    }

    public static void setXMainPageRecommendLastTab(final int n) {
        getInstance().putIntSync(xMainPageRecommendLastTabKey, n);
    }

    public static int getXMainPageRecommendLastTab() {
        return getInstance().getInt(xMainPageRecommendLastTabKey, 0);
    }

    public static void resetCachedFlag() {
        // Makes the next getCachedFlag() read the tab config and the pending new-song-tab flag
        // again.
        PreferenceStore.cachedFlag = -1;
    }

    public static int getCachedFlag() {
        // Computed once; a pending new-song-tab request forces tab 0 and is consumed
        if (PreferenceStore.cachedFlag == -1) {
            int currentTabIndex = TabConfig.getCurrentTabIndex();
            if (isNeedSelectNewSongTab()) {
                setNeedSelectNewSongTab(false);
                currentTabIndex = 0;
            }
            PreferenceStore.cachedFlag = currentTabIndex;
        }
        return PreferenceStore.cachedFlag;
    }

    public static long getNewSongRefreshElapsedRealtime(final String str) {
        // The key is the prefix plus str; string concatenation turns a null str into the suffix
        // "null".
        return getInstance().getLong(newSongRefreshElapsedRealtimeKey + str, 0L);
    }

    public static void setNewSongRefreshElapsedRealtime(final String str, final long n) {
        // Only positive times are stored, so an earlier value is kept when n is 0 or negative.
        if (n > 0L) {
            getInstance().putLongSync(newSongRefreshElapsedRealtimeKey + str, n);
        }
    }

    /** The kind of the last new-song request (1: the full list from the server). */
    public static void setLastRequestType(final int n) {
        getInstance().putIntSync("NEW_SONG_PUBLISH_LAST_REQUEST_TYPE", n);
    }

    /** The version of the list that the server gave for the request kind n. */
    public static void setVersion(final int n, final int version) {
        // One value per request kind: n=1 is stored under "NEW_SONG_PUBLISH_VERSION1".
        getInstance().putIntSync("NEW_SONG_PUBLISH_VERSION" + n, version);
    }

    public static int getNewSongLastRequestNum(final String s) {
        return getInstance().getInt(newSongLastRequestNumKey + s, 0);
    }

    public static void setNewSongLastRequestNum(final String s, final int n) {
        // Counts of 0 or less are ignored, leaving the previous count; the getter returns 0 when
        // none is stored.
        if (n > 0) {
            getInstance().putIntSync(newSongLastRequestNumKey + s, n);
        }
    }

    public static boolean isDisableDbUpgrade() {
        return getInstance().getBoolean("IS_DISABLE_DB_UPGRADE", false);
    }

    public static boolean isKuqunPositionDialogShown() {
        return getInstance().getBoolean("is_showed_kuqun_position_dialog", false);
    }

    public static void setKuqunPositionDialogShown(final boolean b) {
        getInstance().putBooleanSync("is_showed_kuqun_position_dialog", b);
    }

    public static boolean isSingerAlbumDisplayed() {
        // Read from the file once and then served from singerAlbumDisplayFlag; auto-unboxing on
        // return is fine because the field is non-null after this line.
        if (PreferenceStore.singerAlbumDisplayFlag == null) {
            PreferenceStore.singerAlbumDisplayFlag = getInstance().getBoolean("IS_DISPLAYSINGERALBUM", false);
        }
        return PreferenceStore.singerAlbumDisplayFlag;
    }

    public static boolean isOnlyCoreRequest() {
        return getInstance().getBoolean("IS_ONLYCOREREQUEST", false);
    }

    public static boolean isOppoNotificationDialogShown() {
        return getInstance().getBoolean(oppoNotificationDialogShownKey, false);
    }

    /**
     * Can only set the flag to true; no method in this class clears it.
     */
    public static void setOppoNotificationDialogShown() {
        getInstance().putBooleanSync(oppoNotificationDialogShownKey, true);
    }

    public static boolean isDebugSingerUser() {
        return getInstance().getBoolean("DEBUG_IS_SINGER_USER", false);
    }

    public static boolean isVoiceHelperDebugApi() {
        return getInstance().getBoolean(voiceHelperUseDebugApiKey, false);
    }

    public static void setRecNewSongDataSession(final String s) {
        // A null or empty session is ignored, so the previous session is kept; the matching getter
        // returns "" when none was stored. The other five session setters follow the same rule.
        if (!TextUtils.isEmpty(s)) {
            getInstance().putStringSync("REC_NEW_SONG_DATA_SESSION", s);
        }
    }

    public static String getRecNewSongDataSession() {
        return getInstance().getString("REC_NEW_SONG_DATA_SESSION", "");
    }

    public static void setRecSpecialDataSession(final String s) {
        if (!TextUtils.isEmpty(s)) {
            getInstance().putStringSync("REC_SPECIAL_DATA_SESSION", s);
        }
    }

    public static String getRecSpecialDataSession() {
        return getInstance().getString("REC_SPECIAL_DATA_SESSION", "");
    }

    public static void setRecLiveDataSession(final String s) {
        if (!TextUtils.isEmpty(s)) {
            getInstance().putStringSync("REC_LIVE_DATA_SESSION", s);
        }
    }

    public static String getRecLiveDataSession() {
        return getInstance().getString("REC_LIVE_DATA_SESSION", "");
    }

    public static void setRecVideoDataSession(final String s) {
        if (!TextUtils.isEmpty(s)) {
            getInstance().putStringSync("REC_VIDEO_DATA_SESSION", s);
        }
    }

    public static String getRecVideoDataSession() {
        return getInstance().getString("REC_VIDEO_DATA_SESSION", "");
    }

    public static void setRecCommentDataSession(final String s) {
        if (!TextUtils.isEmpty(s)) {
            getInstance().putStringSync("REC_COMMENT_DATA_SESSION", s);
        }
    }

    public static String getRecCommentDataSession() {
        return getInstance().getString("REC_COMMENT_DATA_SESSION", "");
    }

    public static void setRecSvDataSession(final String s) {
        if (!TextUtils.isEmpty(s)) {
            getInstance().putStringSync("REC_SV_DATA_SESSION", s);
        }
    }

    public static String getRecSvDataSession() {
        return getInstance().getString("REC_SV_DATA_SESSION", "");
    }

    public static void setRecSpecialDataPage(final int n) {
        getInstance().putIntSync("REC_SPECIAL_DATA_PAGE", n);
    }

    public static int getRecSpecialDataPage() {
        // Page numbers default to 1 when never stored, as do the video and comment pages below.
        return getInstance().getInt("REC_SPECIAL_DATA_PAGE", 1);
    }

    public static void setRecVideoDataPage(final int n) {
        getInstance().putIntSync("REC_VIDEO_DATA_PAGE", n);
    }

    public static int getRecVideoDataPage() {
        return getInstance().getInt("REC_VIDEO_DATA_PAGE", 1);
    }

    public static void setRecCommentDataPage(final int n) {
        getInstance().putIntSync("REC_COMMENT_DATA_PAGE", n);
    }

    public static int getRecCommentDataPage() {
        return getInstance().getInt("REC_COMMENT_DATA_PAGE", 1);
    }

    public static void setRecListenRequestTime(final long n) {
        getInstance().putLongSync("REC_LISTEN_REQUEST_TIME", n);
    }

    public static long getRecListenRequestTime() {
        return getInstance().getLong("REC_LISTEN_REQUEST_TIME", 0L);
    }

    public static boolean hasSentFirstStartApm() {
        // Acts as a one-time check per app version. Example: stored 0 and current version 120
        // records 120 and returns false; the next call returns true. After an upgrade to 121 it
        // returns false once more.
        final int versionCode = DisplayUtil.getVersionCode(KGCommonApplication.getContext());
        if (versionCode == getInstance().getInt("FIRST_START_APM_SENT_VERSION", 0)) {
            return true;
        }
        // Recording the version before returning false means only the first caller per version
        // sees false, even if that caller then never sends anything.
        getInstance().putIntSync("FIRST_START_APM_SENT_VERSION", versionCode);
        return false;
    }

    public static boolean isShowPasswordToast() {
        // Defaults to true, so the toast counts as enabled until it is explicitly turned off.
        return getInstance().getBoolean("SHOW_PASSWORD_TOAST", true);
    }

    public static boolean setShowPasswordToast(final boolean b) {
        return getInstance().putBooleanSync("SHOW_PASSWORD_TOAST", b);
    }

    public static boolean isInnerTestAllowLogin() {
        return getInstance().getBoolean("IS_INNERTEST_ALLOWLOGIN", false);
    }

    public static boolean isInsertLoginAccountsEnabled() {
        return getInstance().getBoolean("IS_ENABLE_INSERT_LOGIN_ACCOUNTS", false);
    }

    public static boolean isGuideShowing() {
        return getInstance().getBoolean("IS_GUIDE_SHOWING", false);
    }

    public static boolean setGuideShowing(boolean putBooleanSync) {
        // Returns whether the commit succeeded, not the flag value itself; setSplashShowing does
        // the same.
        putBooleanSync = getInstance().putBooleanSync("IS_GUIDE_SHOWING", putBooleanSync);
        return putBooleanSync;
    }

    public static boolean isSplashShowing() {
        return getInstance().getBoolean("IS_SPLASH_SHOWING", false);
    }

    public static boolean setSplashShowing(boolean putBooleanSync) {
        putBooleanSync = getInstance().putBooleanSync("IS_SPLASH_SHOWING", putBooleanSync);
        return putBooleanSync;
    }

    /**
     * A preference file as a service: the settings (fore process, key 1002) or the music
     * preferences (support process, key 2009). No caller of this build calls a method of either key
     * yet.
     */
    public static final class IpcStore {
        /**
         * Created once in the constructor and returned unchanged by asIpcCallback(), so every
         * caller of the same store shares one callback.
         */
        private final IpcCallback callback;

        /**
         * Private, so the only instances are the two static stores below, each labelled by the
         * name it passes in.
         */
        private IpcStore(String name) {
            callback = new IpcCallback.Unserved(name);
        }

        public IpcCallback asIpcCallback() {
            return callback;
        }
    }

    /**
     * Both stores are built when the class is initialised; forSettings() and forMusic() return the
     * same instance on every call.
     */
    private static final IpcStore SETTINGS_STORE = new IpcStore("PreferenceStore.settings");
    private static final IpcStore MUSIC_STORE = new IpcStore("PreferenceStore.music");

    public static IpcStore forSettings() {
        return SETTINGS_STORE;
    }

    public static IpcStore forMusic() {
        return MUSIC_STORE;
    }
}
