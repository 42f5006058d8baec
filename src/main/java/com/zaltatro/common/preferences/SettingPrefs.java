package com.zaltatro.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkUtils;

/**
 * The user's app settings and the start-up state that goes with them, kept in the
 * "setting_prefs" file. Values that another store already holds (guide flag, offline mode,
 * parental period, sound effect, push and lyric switches) are read from and written to that store.
 */
public class SettingPrefs {
    private static volatile SettingPrefs instance;
    private final SharedPreferences prefs;

    private SettingPrefs(Context context) {
        prefs = context.getSharedPreferences("setting_prefs", Context.MODE_PRIVATE);
    }

    public static SettingPrefs getInstance() {
        if (instance == null) {
            synchronized (SettingPrefs.class) {
                if (instance == null) {
                    instance = new SettingPrefs(KGCommonApplication.getContext());
                }
            }
        }
        return instance;
    }

    /** The player's run state kept for the next start: Run when it was left in run mode. */
    public com.zaltatro.android.app.player.run.RunModeHelper.Mode getRunState() {
        return "Run".equals(prefs.getString("run_state", "Normal"))
                ? com.zaltatro.android.app.player.run.RunModeHelper.Mode.Run
                : com.zaltatro.android.app.player.run.RunModeHelper.Mode.Normal;
    }

    public int getIntSetting(String key, int def) { return prefs.getInt(key, def); }
    public void putIntSetting(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    public boolean getBooleanSetting(String key, boolean def) { return prefs.getBoolean(key, def); }
    public void putBooleanSetting(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    public String getString(String key, String def) { return prefs.getString(key, def); }
    public void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }
    private long getLong(String key, long def) { return prefs.getLong(key, def); }
    private void putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }

    // Start-up and guide
    public void setGuideShowing(boolean showing) { PreferenceStore.setGuideShowing(showing); }
    public void setNewUserGuide(boolean newUser) { putBooleanSetting("new_user_guide", newUser); }
    public boolean isRecommendInstallCheckPending() { return getBooleanSetting("recommend_install_check_pending", false); }
    public void setRecommendInstallCheckPending(boolean pending) { putBooleanSetting("recommend_install_check_pending", pending); }
    /** When this version was installed over an older one; 0 on a fresh install. */
    public long getUpgradeTime() { return getLong("upgrade_time", 0L); }
    public boolean isUpgradeInstall() { return getUpgradeTime() > 0L; }
    public void setQrCodeShow(boolean show) { putBooleanSetting("qr_code_show", show); }

    // Playback and display switches
    /** The MV page shows its gesture guide in full screen once, until it has been shown. */
    public boolean isFullScreenGuideNeeded() { return getBooleanSetting("mv_full_screen_guide", true); }
    public void setFullScreenGuideNeeded(boolean needed) { putBooleanSetting("mv_full_screen_guide", needed); }
    public boolean isAutoPlayOn() { return getBooleanSetting("auto_play", false); }
    public boolean isResumePlayOn() { return getBooleanSetting("resume_play", false); }
    public boolean isLyricSwitchOn() { return UserPrefs.isShowLyricEnabled(); }
    public boolean isFontSwitchOn() { return getBooleanSetting("font_switch", false); }
    public boolean isOfflineModeOn() { return NetworkUtils.isOfflineMode(null); }
    public boolean isCarBluetoothOn() { return getBooleanSetting("car_bluetooth", false); }
    public boolean isCarLyricOpen() { return getBooleanSetting("car_lyric", false); }
    public boolean isBluetoothEffectEnabled() { return getBooleanSetting("bluetooth_effect", false); }
    public int getEffectMode() { return com.zaltatro.framework.setting.comment.PlayModeSetting.getInstance().getEffectMode(); }
    public boolean isFmMode() { return getBooleanSetting("fm_mode", false); }
    public void setFmMode(boolean fm) { putBooleanSetting("fm_mode", fm); }

    // Notifications and push
    public boolean isNotificationInitialized() { return getBooleanSetting("notification_initialized", false); }
    public void setNotificationInitialized(boolean done) { putBooleanSetting("notification_initialized", done); }
    public void setNotificationEnabled(boolean enabled) { putBooleanSetting("notification_enabled", enabled); }
    public void setPushEnabled(boolean enabled) { UserPrefs.setPushSwitchEnabled(enabled); }
    public void setPushSoundEnabled(boolean enabled) { putBooleanSetting("push_sound_enabled", enabled); }

    // Cache cleaning: 0 or less, or Integer.MAX_VALUE, means never
    public int getAutoClearCacheDays() { return getIntSetting("auto_clear_cache_days", 0); }
    public long getLastAutoClearCacheTime() { return getLong("last_auto_clear_cache_time", 0L); }
    public void setLastAutoClearCacheTime(long time) { putLong("last_auto_clear_cache_time", time); }
    public long getLastSwitchStatTime() { return getLong("last_switch_stat_time", 0L); }
    public void setLastSwitchStatTime(long time) { putLong("last_switch_stat_time", time); }

    // Account data kept on the device
    public String getLastLoginType() { return getString("last_login_type", ""); }
    public void setLastLoginType(String type) { putString("last_login_type", type); }
    public void setUserInfoVersion(long version) { putLong("user_info_version", version); }
    public void setUserInfoUpdateTime(long time) { putLong("user_info_update_time", time); }
    public void setUserExtraVersion(long version) { putLong("user_extra_version", version); }
    public void setUserExtraUpdateTime(long time) { putLong("user_extra_update_time", time); }
    public boolean hasPlaylistData() { return getBooleanSetting("has_playlist_data", false); }
    public boolean isLocalMusicSynced() { return getBooleanSetting("local_music_synced", false); }
    public void setMyFavSynced(boolean synced) { putBooleanSetting("my_fav_synced", synced); }
    public boolean isOtherUserPlaylistCleared() { return getBooleanSetting("other_user_playlist_cleared", false); }
    public void setOtherUserPlaylistCleared(boolean cleared) { putBooleanSetting("other_user_playlist_cleared", cleared); }

    // Parental mode: the period and set time are UserPrefs'; the cloud copy is kept here
    public int getParentalPeriodDays() { return (int) UserPrefs.getParentalPeriodDays(); }
    public long getParentalSetTimeMillis() { return UserPrefs.getParentalSetTime(); }
    public String getCloudPasswordValue() { return getString("cloud_password", ""); }
    public void setCloudPassword(String password) { putString("cloud_password", password); }
    public void setCloudAccount(String account) { putString("cloud_account", account); }
    public void setCloudPasswordStatus(int status) { putIntSetting("cloud_password_status", status); }
    public void setCloudPasswordExpireTime(long time) { putLong("cloud_password_expire_time", time); }
}
