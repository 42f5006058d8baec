/*
 * Keeps the app's persisted settings behind one lazily created singleton, with one getter and
 * setter per stored key built on the inherited typed read and write helpers. Most members pass a
 * fixed key and a default straight through. A few build the key from a user id, a module name, a
 * type or a bitrate, and a few take their defaults from remote config, display utilities or a
 * separate key-value store. Some setters write first and then post an EventBus event or tell
 * NetworkSync that a setting changed. getInstance needs the application context, since it builds
 * the store's name from the package name.
 */
package com.zaltatro.common.prefs;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkSync;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.ktv.android.model.KtvEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 音质, 均衡器
 */
public class AudioEffectPreferences extends BasePreference {
    /**
     * The single shared instance, null until the first getInstance call builds it.
     */
    private static volatile AudioEffectPreferences sInstance;
    private String prefsName;

    /**
     * Private, so instances come only from getInstance. The name goes to the base class
     * constructor, and every read and write below uses the store that name selects.
     */
    private AudioEffectPreferences(String name) {
        super(name);
        this.prefsName = name;
    }

    /**
     * Synchronized on the class, so two threads making the first call cannot both see null and
     * build two instances. Every later call returns the same object.
     */
    public static synchronized AudioEffectPreferences getInstance() {
        if (sInstance == null) {
            // The name is the package name plus "_preferences", e.g. com.example.app gives
            // com.example.app_preferences. Android uses the same name for an app's default shared
            // preferences file.
            String name = KGCommonApplication.getContext()
                    .getPackageName() + "_preferences";
            // Built only once per process, because the null check above runs under the class lock.
            sInstance = new AudioEffectPreferences(name);
        }
        return sInstance;
    }

    /** Whether the start sends its launch trace. */
    public boolean isLaunchTraceEnabled() {
        return readBoolean("launch_trace_enabled", true);
    }

    /** The sleep timer's settings: closing on its own, fading out, waiting for the song's end, leaving the app, a time of one's own. */
    public boolean isAutoCloseEnabled() {
        return readBoolean("timer_auto_close", false);
    }

    public boolean isFadeOutEnabled() {
        return readBoolean("timer_fade_out", false);
    }

    public boolean isWaitSongEndEnabled() {
        return readBoolean("timer_wait_song_end", false);
    }

    public boolean isExitAppEnabled() {
        return readBoolean("timer_exit_app", false);
    }

    public boolean isCustomTimeEnabled() {
        return readBoolean("timer_custom_time", false);
    }

    /**
     * An unset selection reads 1, not 0.
     */
    public int getNormalEqSelect() {
        return readInt("normal_eq_select", 1);
    }

    /**
     * Returns the inherited write's boolean result so callers can check it. The setters declared
     * void in this class drop that result.
     */
    public boolean setNormalEqSelect(int normalEqSelect) {
        return writeInt("normal_eq_select", normalEqSelect);
    }

    public long getViperSplashUsed() {
        return readLong("viper_splash_used", 0);
    }

    /**
     * The stored value is a long, read back by getViperSplashUsed with 0 when unset.
     */
    public void setViperSplashUsed(long splash) {
        writeLong("viper_splash_used", splash);
    }

    public void setViperSplashUpdateTime(long update) {
        // The key is spelled "viepr_splash_used_updatetime". The getter below uses the same
        // literal, so any new access must copy that spelling or it will read the default 0.
        writeLong("viepr_splash_used_updatetime", update);
    }

    public long getViperSplashUpdateTime() {
        return readLong("viepr_splash_used_updatetime", 0);
    }

    public void setViperRecLocation(int rec) {
        writeInt("viper_rec_location", rec);
    }

    public int getViperRecLocation() {
        // An unset location reads 0.
        return readInt("viper_rec_location", 0);
    }

    public String getViperTagInfo() {
        // With nothing stored, this returns a built-in JSON text: a timestamp plus an info array
        // of six entries, each with a name and a numeric id from 0 to 5. Callers get the same
        // shape either way and can parse it without a null check.
        return readString("viper_tag_info", "{\"timestamp\":1533265608,\"info\":[{\"name\":\"设备模拟\",\"id\":4},{\"name\":\"环绕\",\"id\":1},{\"name\":\"趣味\",\"id\":5},{\"name\":\"重低音\",\"id\":2},{\"name\":\"人声\",\"id\":3},{\"name\":\"其他\",\"id\":0}]}");
    }

    public void setViperTagInfo(String tag) {
        // Overwrites the built-in default. From then on getViperTagInfo returns the stored text
        // instead.
        writeString("viper_tag_info", tag);
    }

    /** The sound effect mode in use, which the player saves in PlayModeSetting. */
    public int getEffectMode() {
        return com.zaltatro.framework.setting.comment.PlayModeSetting.getInstance().getEffectMode();
    }

    public int getViperEqSelect() {
        // Like getNormalEqSelect, an unset selection reads 1. The two selections live under
        // separate keys.
        return readInt("viper_eq_select", 1);
    }

    public boolean setViperEqSelect(int viper) {
        return writeInt("viper_eq_select", viper);
    }

    public void setBlankKeyValue(String val) {
        writeString("", val);
    }

    public String getBlankKeyValue() {
        return readString("", null);
    }

    public void setViperCarName(String name) {
        writeString("viper_car_name", name);
    }

    public String getViperCarName() {
        // Returns null when no name has been saved, so callers must check before using the value.
        // getViperCarBrandName below behaves the same.
        return readString("viper_car_name", null);
    }

    public void setViperCarBrandName(String name) {
        writeString("viper_car_brand_name", name);
    }

    public String getViperCarBrandName() {
        return readString("viper_car_brand_name", null);
    }

    public int getViper3dRotateSetting() {
        // An unset setting reads 8.
        return readInt("viper_3d_rotate_setting", 8);
    }

    public void setViper3dRotateSetting(int setting) {
        writeInt("viper_3d_rotate_setting", setting);
    }

    public long getViperPanoramaSetting() {
        return readLong("viper_panorama_setting", 477955548689074L);
    }

    public void setViperPanoramaSetting(long setting) {
        writeLong("viper_panorama_setting", setting);
    }

    public boolean isViperPanoramaExtraLimitCheck() {
        // The key is spelled "viper_panroama_extra_limit_check". The getter and setter share that
        // literal, so renaming it in only one of them would lose saved state.
        return readBoolean("viper_panroama_extra_limit_check", false);
    }

    public void setViperPanoramaExtraLimitCheck(boolean check) {
        writeBoolean("viper_panroama_extra_limit_check", check);
    }

    public void setViperLpSetting(int setting) {
        writeInt("viper_lp_setting", setting);
    }

    public int getViperLpSetting() {
        return readInt("viper_lp_setting", 514560);
    }

    public float getViperEchoVolume() {
        // Separate from getEchoVolume near the end of the class, which reads "echo_volume" with a
        // default of 1.0. This key's default is 4.0.
        return readFloat("viper_echo_volume", 4.0f);
    }

    public void setViperEchoVolume(float volume) {
        writeFloat("viper_echo_volume", volume);
    }

    public boolean isViperEchoAutoEnable() {
        return readBoolean("viper_echo_auto_enable", false);
    }

    public void setViperEchoAutoEnable(boolean enable) {
        writeBoolean("viper_echo_auto_enable", enable);
    }

    public int getViperVirSurroundVolume() {
        // An unset volume reads 50, and the enable flag below is kept under its own key. Changing
        // the volume does not turn the surround on.
        return readInt("viper_vir_surround_volume", 50);
    }

    public void setViperVirSurroundVolume(int volume) {
        writeInt("viper_vir_surround_volume", volume);
    }

    public boolean isVirSurroundEnabled() {
        return readBoolean("viper_vir_surround_enabled", false);
    }

    public void setVirSurroundEnabled(boolean enabled) {
        writeBoolean("viper_vir_surround_enabled", enabled);
    }

    public int getViperDjStyle() {
        // The style and the flash style are independent ints. Unset, they read 4 and 1.
        return readInt("viper_dj_style", 4);
    }

    public void setViperDjStyle(int style) {
        writeInt("viper_dj_style", style);
    }

    public int getViperDjFlashStyle() {
        return readInt("viper_dj_flash_style", 1);
    }

    public void setViperDjFlashStyle(int style) {
        writeInt("viper_dj_flash_style", style);
    }

    public int getViperAncientryValue() {
        // Defaults to -50, so callers must accept negative stored values.
        return readInt("viper_ancientry_value", -50);
    }

    public void setViperAncientryValue(int value) {
        writeInt("viper_ancientry_value", value);
    }

    public String getViperArroomSceneId() {
        // Unset, this returns the literal id "viper_arroom_scene_id_concert" rather than null.
        return readString("viper_arroom_scene_id", "viper_arroom_scene_id_concert");
    }

    public void setViperArroomSceneId(String id) {
        writeString("viper_arroom_scene_id", id);
    }

    public boolean isViperDjBluetoothColorful() {
        return readBoolean("viper_dj_bluetooth_colorful", false);
    }

    public void setViperDjBluetoothColorful(boolean colorful) {
        writeBoolean("viper_dj_bluetooth_colorful", colorful);
    }

    public String getViperCommunityUploadDir() {
        // Returns null until a directory is saved.
        return readString("viper_community_upload_dir", null);
    }

    public void setViperCommunityUploadDir(String dir) {
        writeString("viper_community_upload_dir", dir);
    }

    public String getPreviousOrderRetrieve(long userId) {
        // The user id is appended directly with no separator. User 123 gives
        // "key_previous_order_retrieve123", so each account keeps its own value.
        return readString("key_previous_order_retrieve" + userId, null);
    }

    public void setPreviousOrderRetrieve(String newOne, long userId) {
        writeString("key_previous_order_retrieve" + userId, newOne);
    }

    public boolean setAutoCloseHifiEqWhenLogin(boolean autoClose) {
        // Returns the write result. The getter below reads false until this is called.
        return writeBoolean("auto_close_hifi_eq_when_login", autoClose);
    }

    public boolean isAutoCloseHifiEqWhenLogin() {
        return readBoolean("auto_close_hifi_eq_when_login", false);
    }

    public String getEqCustomViperPath() {
        // Unlike the car name getters, the path and name getters in this group fall back to an
        // empty string, not null. Callers test for emptiness rather than null.
        return readString(
                "eq_custom_viper_path",
                "");
    }

    public boolean setEqCustomViperPath(String value) {
        return writeString(
                "eq_custom_viper_path",
                value);
    }

    public String getViperCurrInfo() {
        return readString(
                "viper_curr_info",
                "");
    }

    public boolean setViperCurrInfo(String value) {
        // Stores the text as given. getViperCurrInfo returns it, or an empty string when unset.
        return writeString(
                "viper_curr_info",
                value);
    }

    public String getEqCustomViperVpfPath() {
        return readString(
                "eq_custom_viper_vpf_path",
                "");
    }

    public boolean setEqCustomViperVpfPath(String value) {
        return writeString(
                "eq_custom_viper_vpf_path",
                value);
    }

    public String getEqCustomViperName() {
        return readString(
                "eq_custom_viper_name",
                "");
    }

    public boolean setEqCustomViperName(String value) {
        return writeString(
                "eq_custom_viper_name",
                value);
    }

    public boolean setEqCustomVipViperPath(String value) {
        // Writes the VIP path variants under keys of their own, separate from the non-VIP path and
        // vpf path keys above.
        return writeString(
                "eq_custom_vip_viper_path",
                value);
    }

    public boolean setEqCustomVipViperVpfPath(String value) {
        return writeString(
                "eq_custom_vip_viper_vpf_path",
                value);
    }

    public String getEqValue() {
        // An empty string when no equalizer value has been saved.
        return readString("eq_value", "");
    }

    public long getEqStatisticsStateSend() {
        // The key is upper case, unlike its neighbours. It must be matched exactly when read
        // elsewhere.
        return readLong("EQ_STATISTICS_STATE_SEND", 0);
    }

    public void setEqStatisticsStateSend(long stateSend) {
        writeLong("EQ_STATISTICS_STATE_SEND", stateSend);
    }

    public long getViperExitStatTime() {
        // 0 means no exit time has been saved.
        return readLong("viper_exit_stat_time", 0);
    }

    public void setViperExitStatTime(long time) {
        writeLong("viper_exit_stat_time", time);
    }

    public long getSkinPreRequestTime() {
        // 0 means the skin request time was never recorded.
        return readLong("SKIN_PRE_REQUEST_TIME", 0);
    }

    public void setSkinPreRequestTime(long time) {
        writeLong("SKIN_PRE_REQUEST_TIME", time);
    }


    public String getEqCustomNames() {
        // The custom names, custom values and BV values are three independent string keys. Writing
        // one does not change the others, so callers keep them in step.
        return readString("EQ_Custom_NAMES", "");
    }

    public boolean setEqCustomNames(String value) {
        return writeString("EQ_Custom_NAMES", value);
    }

    public String getEqCustomValues() {
        return readString("EQ_Custom_VALUES", "");
    }

    public boolean setEqCustomValues(String value) {
        return writeString("EQ_Custom_VALUES", value);
    }

    public String getBvCustomValues() {
        return readString("BV_Custom_VALUES", "");
    }

    public boolean setBvCustomValues(String value) {
        return writeString("BV_Custom_VALUES", value);
    }


    public boolean isUpgrade8800() {
        // Both flags default to false and are stored under separate keys. Setting one does not set
        // the other.
        return readBoolean("upgrade_8800", false);
    }

    public void setUpgrade8800(boolean value) {
        writeBoolean("upgrade_8800", value);
    }

    public boolean isViperCheckUpgrade8800() {
        return readBoolean("viper_check_upgrade_8800", false);
    }

    public void setViperCheckUpgrade8800(boolean value) {
        writeBoolean("viper_check_upgrade_8800", value);
    }

    public boolean isAnyEqOpen() {
        // True if at least one of four stored flags is on. The check stops at the first true, so
        // with the normal equalizer on, the other three keys are not read.
        return isNormalEqOpen() || isViperEqOpen() || isViperCarOpen() || isViperAmbientSoundOpen();
    }

    public boolean isNormalEqOpen() {
        // The key is spelled "NORMAO_EQ_OPEN_STATE", and the setter below writes the same literal.
        // Changing either one alone would make the saved state unreadable.
        return readBoolean("NORMAO_EQ_OPEN_STATE", false);
    }

    public boolean setNormalEqOpen(boolean value) {
        return writeBoolean("NORMAO_EQ_OPEN_STATE",
                value);
    }

    public boolean isViperEqOpen() {
        // Read by isAnyEqOpen along with the normal, car and ambient flags.
        return readBoolean("VIPER_EQ_OPEN_STATE", false);
    }

    public boolean setViperEqOpen(boolean value) {
        return writeBoolean("VIPER_EQ_OPEN_STATE",
                value);
    }

    public boolean isViperCarOpen() {
        // Also part of isAnyEqOpen, so turning this on makes isAnyEqOpen and isEffectEnabled
        // return true.
        return readBoolean("viper_car_open_state", false);
    }

    public void setViperCarOpen(boolean value) {
        writeBoolean("viper_car_open_state", value);
    }

    public boolean isViperAmbientSoundOpen() {
        return readBoolean("viper_ambient_sound_open_state", false);
    }

    public void setViperAmbientSoundOpen(boolean value) {
        writeBoolean("viper_ambient_sound_open_state", value);
    }

    public int getViperMoreCount() {
        // This counter, like the ones below it, starts at 0. Each setter stores exactly the number
        // given and does not add to it.
        return readInt("VIPER_MORE_COUNT", 0);
    }

    public boolean setViperMoreCount(int count) {
        return writeInt("VIPER_MORE_COUNT",
                count);
    }

    public int getViperTunerCount() {
        // Stored under its own key. The other counters are unaffected.
        return readInt("viper_tuner_count", 0);
    }

    public void setViperTunerCount(int count) {
        writeInt("viper_tuner_count", count);
    }

    public int getViperHeadsetCount() {
        return readInt("viper_headset_count", 0);
    }

    public void setViperHeadsetCount(int count) {
        writeInt("viper_headset_count", count);
    }

    public int getViperRecentCount() {
        return readInt("viper_recent_count", 0);
    }

    public void setViperRecentCount(int count) {
        writeInt("viper_recent_count", count);
    }

    public int getViperRecentCommuOfficialCount() {
        // The official and user community counts are kept separately from the plain recent count
        // above.
        return readInt("viper_recent_commu_official_count", 0);
    }

    public void setViperRecentCommuOfficialCount(int count) {
        writeInt("viper_recent_commu_official_count", count);
    }

    public int getViperRecentCommuUserCount() {
        return readInt("viper_recent_commu_user_count", 0);
    }

    public void setViperRecentCommuUserCount(int count) {
        writeInt("viper_recent_commu_user_count", count);
    }

    public int getViperHearGuard() {
        // An unset guard level reads 50.
        return readInt("viper_hear_guard", 50);
    }

    public void setViperHearGuard(int guard) {
        writeInt("viper_hear_guard", guard);
    }

    public boolean isViperHearCalEnable() {
        // The enable flag, path and time of the calibration are three independent keys. Enabling
        // does not check that a path was saved.
        return readBoolean("viper_hear_cal_enable", false);
    }

    public void setViperHearCalEnable(boolean calEnable) {
        writeBoolean("viper_hear_cal_enable", calEnable);
    }

    public String getViperHearCalPath() {
        // An empty string until a calibration path is stored.
        return readString("viper_hear_cal_path", "");
    }

    public void setViperHearCalPath(String path) {
        writeString("viper_hear_cal_path", path);
    }

    public String getViperHearCalTime() {
        // Returns the text written by saveViperHearCalTime, or an empty string if it never ran.
        return readString("viper_hear_cal_time", "");
    }

    public void saveViperHearCalTime() {
        // Formats the current time with the pattern yyyy/MM/dd HH:mm in the device's default
        // locale and time zone, then stores it as text. Minutes are the finest unit kept.
        writeString("viper_hear_cal_time", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
    }

    public String getViperIndexInfosJson() {
        // Returns null, not an empty string, when no JSON has been stored.
        return readString("VIPER_INDEX_INFOS_JSON", null);
    }

    public boolean setViperIndexInfosJson(String val) {
        return writeString("VIPER_INDEX_INFOS_JSON", val);
    }

    public String getDownloadType() {
        // Unset, this reads the text "AUTO".
        return readString("DOWNLOAD_TYPE_KEY", "AUTO");
    }

    public boolean isOfflineMode() {
        // The offline mode flag and its setter share the "OFFLINE_MODE" key.
        return readBoolean("OFFLINE_MODE", false);
    }

    public boolean setOfflineMode(boolean mode) {
        return writeBoolean("OFFLINE_MODE", mode);
    }

    /** Where the songs download to: the user's own folder, or the app's download folder. */
    public String getDownloadPath() {
        // The fallback is read from StoragePaths.downloadDir on every call, so until a path is
        // saved it follows whatever that field holds at the time.
        return readString("DOWNLOAD_PATH", StoragePaths.downloadDir);
    }

    public boolean setDownloadPath(String path) {
        // Only stores the path. The separate custom flag below must be set on its own if the path
        // was chosen by the user.
        return writeString("DOWNLOAD_PATH", path);
    }

    /** Whether the user chose the download folder. */
    public boolean isCustomDownloadPath() {
        return readBoolean("DOWNLOAD_PATH_CUSTOM", false);
    }

    public boolean setCustomDownloadPath(boolean custom) {
        return writeBoolean("DOWNLOAD_PATH_CUSTOM", custom);
    }

    /** "STATUS_CHECKED" once the download folder has been checked against the storages; "" before. */
    public String getStorageCheckStatus() {
        return readString("STORAGE_CHECK_STATUS", "");
    }

    /** The message switches the weekly switch report counts: the original-sender notice turned off. */
    public boolean isOriginClosed() {
        return readBoolean("MSG_ORIGIN_CLOSED", false);
    }

    /** The reverse (reply) notice turned off. */
    public boolean isReverseClosed() {
        return readBoolean("MSG_REVERSE_CLOSED", false);
    }

    /** The long-distance (nearby people) messages turned on. */
    public boolean isLongDistanceOpen() {
        return readBoolean("MSG_LONG_DISTANCE_OPEN", false);
    }

    /** The user's switch of the app's extra features (the setting the start reports). */
    public boolean isFeatureSwitchOn() {
        return readBoolean("FEATURE_SWITCH", true);
    }

    public String getNetplayType() {
        // Same "AUTO" fallback as the download type, under a separate key.
        return readString("NETPLAY_TYPE_KEY", "AUTO");
    }

    public boolean setNetplayType(String type) {
        return writeString("NETPLAY_TYPE_KEY", type);
    }

    public boolean isAutoDownloadAvatar() {
        // On by default.
        return readBoolean("AUTO_DOWNLOAD_AVATAR", true);
    }

    public boolean setAutoDownloadAvatar(boolean download) {
        return writeBoolean("AUTO_DOWNLOAD_AVATAR", download);
    }

    public boolean isAutoTingVideoAd() {
        // On by default.
        return readBoolean("AUTO_TING_VIDEOAD", true);
    }

    public boolean setAutoTingVideoAd(boolean autoting) {
        return writeBoolean("AUTO_TING_VIDEOAD", autoting);
    }

    public boolean setContinuePlayWhenInterrupt(boolean isContinuePlay) {
        // No getter in this class reads this key. Only the write result is returned.
        return writeBoolean("CONTINUE_PLAY_WHEN_INTERRUPT", isContinuePlay);
    }

    /**
     * Cache for the computed default of isUseKgNotification. Null until the first read made while
     * the key is unset.
     */
    private Boolean kgNotificationDefault;

    public boolean isUseKgNotification() {
        // The computed default applies only while the key has never been written. Once any value
        // is saved, the stored value wins.
        if (!containsKey("USE_KG_NOTIFICATION")) {
            // 未设置过时, 默认值只计算一次
            if (kgNotificationDefault == null)
                kgNotificationDefault = DisplayUtils.isNotificationRestricted()
                        && ConfigManager.getInstance().getBoolean(
                        AppConstants.NOTIFICATION_RESTRICT_SWITCH) ? false : true;
            // The debug log runs on each unset read, not only when the default is first computed.
            if (DebugLog.isDebug)
                DebugLog.d("",
                        "isUseKgNotification-defaultValue: "
                                + kgNotificationDefault);
            // The default is false only when notifications are restricted and the remote
            // NOTIFICATION_RESTRICT_SWITCH is on; any other combination gives true. Because it is
            // cached, a later change in either condition has no effect for this instance's
            // lifetime.
            return kgNotificationDefault;
        }
        // Reached only when the key exists, so the true passed here never decides the result.
        return readBoolean("USE_KG_NOTIFICATION", true);
    }

    public boolean setUseKgNotification(boolean isUse) {
        return writeBoolean("USE_KG_NOTIFICATION", isUse);
    }

    public boolean isHasCancelLossAudioFocusDialog() {
        // False until the user has cancelled the dialog.
        return readBoolean("HAS_CANCEL_LOSS_AUDIO_FOCUS_DIALOG", false);
    }

    public boolean setHasCancelLossAudioFocusDialog(boolean cancelDialog) {
        return writeBoolean(
                "HAS_CANCEL_LOSS_AUDIO_FOCUS_DIALOG",
                cancelDialog);
    }

    public long getLossAudioFocusTime() {
        // 0 means no loss time was stored. This key differs from "last_focus_loss_time" near the
        // end of the class.
        return readLong("LOSS_AUDIO_FOCUS_TIME", 0);
    }

    public boolean setLossAudioFocusTime(long lossTime) {
        // Writes only when the guide-video flag reads true, which is also its unset default. While
        // that flag is false, the stored time is left as it was and false is returned, the same as
        // a failed write.
        if (!isGuideVideoActivityFinished())
            return false;
        return writeLong("LOSS_AUDIO_FOCUS_TIME",
                lossTime);
    }

    private boolean isGuideVideoActivityFinished() {
        // Private, and read only by setLossAudioFocusTime. An unset flag counts as finished.
        return readBoolean("GUIDE_VIDEO_ACTIVITY_FINISHED", true);
    }

    public boolean setGuideVideoActivityFinished(boolean isFinished) {
        // Setting false here blocks setLossAudioFocusTime until true is written again.
        return writeBoolean("GUIDE_VIDEO_ACTIVITY_FINISHED",
                isFinished);
    }

    public boolean isMobileTrafficNotice() {
        // On by default.
        return readBoolean("MOBILE_TRAFFIC_NOTICE", true);
    }

    public boolean setMobileTrafficNotice(boolean notice) {
        return writeBoolean("MOBILE_TRAFFIC_NOTICE", notice);
    }

    public boolean isAutoRotateIcon() {
        return readBoolean("AUTO_ROTATE_ICON", true);
    }

    public boolean setAutoRotateIcon(boolean rotate) {
        return writeBoolean("AUTO_ROTATE_ICON", rotate);
    }

    public boolean isCarLyric() {
        // When unset, the answer follows the remote config. CAR_LYRIC_DEFAULT of 1 gives true;
        // anything else, including the config fallback 0, gives false.
        return readBoolean("CAR_LYRIC",
                ConfigManager.getInstance().getInt(ConfigKeys.CAR_LYRIC_DEFAULT, 0) == 1);
    }

    public boolean setCarLyricOpen(boolean open) {
        // Logs before the write, so the log line appears even if the write fails.
        ServiceLog.log("", "setCarLyricOpen: " + open);
        return writeBoolean("CAR_LYRIC", open);
    }

    public boolean isSplashSwitcher() {
        return readBoolean("SPLASH_SWITCHER", true);
    }

    public boolean setSplashSwitcher(boolean mode) {
        // Writes first, so that NetworkSync sees the new value when it is told about the change.
        boolean result = writeBoolean("SPLASH_SWITCHER", mode);
        // Called whatever the write returned, so the sync is notified even after a failed write.
        NetworkSync.getInstance().onSettingChanged();
        return result;
    }

    public boolean isPersonFmEnabled() {
        // On by default.
        return readBoolean("KEY_ENABLE_PERSONFM", true);
    }

    public void setPersonFmEnabled(boolean enable) {
        // Writes, then posts a KtvEvent carrying the new flag on the default EventBus, then
        // notifies NetworkSync. Subscribers and the sync therefore see a store that is already
        // updated. The write's result is not checked.
        writeBoolean("KEY_ENABLE_PERSONFM", enable);
        EventBus.getDefault().post(new KtvEvent(enable));
        NetworkSync.getInstance().onSettingChanged();
    }

    /** Bit 0 of the setting flags the network layer reports: the personal recommendation switch. */
    public boolean isNetSettingBit0On() {
        return isPersonFmEnabled();
    }

    /** Bit 1 of the setting flags the network layer reports: the splash switch. */
    public boolean isNetSettingBit1On() {
        return isSplashSwitcher();
    }

    public boolean isDesktopLyric() {
        // A channel configuration that hides the lock screen forces false whatever is stored.
        // setDesktopLyric still stores the user's choice.
        if (DisplayUtils.getChannelConfig().isNoShowLockScreenByChannel()) {
            return false;
        }
        return readBoolean("DESKTOP_LYR", false);
    }

    public boolean setDesktopLyric(boolean isShow) {
        return writeBoolean("DESKTOP_LYR", isShow);
    }

    public float getLyricDeskTextSize(float defaultSize) {
        // The caller supplies the fallback size, so the default is decided at each call site, not
        // here.
        return readFloat("LYRIC_desk_TEXT_SIZE_KEY", defaultSize);
    }

    public boolean setLyricDeskTextSize(float textSize) {
        return writeFloat("LYRIC_desk_TEXT_SIZE_KEY", textSize);
    }

    public boolean setLyricDeskTextRowMargin(float textRowMargin) {
        return writeFloat("LYRIC_desk_TEXT_ROWMARGIN_KEY", textRowMargin);
    }

    public int getDesktopLyricLocation(int defaultLocation) {
        // The caller supplies the fallback location.
        return readInt("DESKTOP_LYRIC_LOCATION", defaultLocation);
    }

    public boolean setDesktopLyricLocation(int location) {
        return writeInt("DESKTOP_LYRIC_LOCATION", location);
    }

    public int getFloatViewLocation() {
        // When unset, this is half the value of DisplayUtils.getScreenHeight, using integer
        // division. A height of 1921 gives 960.
        return readInt("FLOAT_VIEW_LOCATION",
                DisplayUtils.getScreenHeight(KGCommonApplication.getContext()) / 2);
    }

    public void setFloatViewLocation(int location) {
        writeInt("FLOAT_VIEW_LOCATION", location);
    }

    public boolean isFloatViewDirection() {
        // True when unset.
        return readBoolean("FLOAT_VIEW_DIRECTION", true);
    }

    public void setFloatViewDirection(boolean right) {
        writeBoolean("FLOAT_VIEW_DIRECTION", right);
    }


    public boolean isDesktopLyricLocked() {
        // Not locked by default.
        return readBoolean("DESKTOP_LYRIC_IS_LOCK", false);
    }

    public boolean setDesktopLyricLocked(boolean isLock) {
        return writeBoolean("DESKTOP_LYRIC_IS_LOCK", isLock);
    }

    public int getLyricDeskFrontColor(int defaultColor) {
        // The key is spelled "LYTIC". The old key and the "_NEW" keys below are separate, so
        // reading one never sees a value written to the other.
        return readInt("LYTIC_DESK_FRONT_COLOR", defaultColor);
    }

    public int getLyricDeskFrontColorNew(int defaultColor) {
        return readInt("LYTIC_DESK_FRONT_COLOR_NEW", defaultColor);
    }

    public boolean setLyricDeskFrontColorNew(int lyticFrontColor) {
        return writeInt("LYTIC_DESK_FRONT_COLOR_NEW", lyticFrontColor);
    }

    public int getLyricDeskBackgroundColorNew(int defaultColor) {
        return readInt("LYTIC_DESK_BACKGROUND_COLOR_NEW",
                defaultColor);
    }

    public boolean setLyricDeskBackgroundColorNew(int lyricDesBackgroundColor) {
        return writeInt("LYTIC_DESK_BACKGROUND_COLOR_NEW",
                lyricDesBackgroundColor);
    }

    public int getLyricDeskFrontSeekPosition(int defaultPosition) {
        // The front and background seek positions are separate keys. Each getter takes its
        // fallback from the caller.
        return readInt("LYRIC_DESK_COLOR_FRONT_SEEK_POSITION",
                defaultPosition);
    }

    public boolean setLyricDeskFrontSeekPosition(
            int lyricDskFrontSeekPostion) {
        return writeInt(
                "LYRIC_DESK_COLOR_FRONT_SEEK_POSITION",
                lyricDskFrontSeekPostion);
    }

    public int getLyricDeskBackgroundSeekPosition(int defaultPosition) {
        return readInt(
                "LYRIC_DESK_COLOR_BACKGROUND_SEEK_POSITION",
                defaultPosition);
    }

    public boolean setLyricDeskBackgroundSeekPosition(
            int lyricDskBackgroundSeekPostion) {
        return writeInt(
                "LYRIC_DESK_COLOR_BACKGROUND_SEEK_POSITION",
                lyricDskBackgroundSeekPostion);
    }

    public int getLyricDeskSelectedPosition() {
        // -1 when no selection has been saved, which lies outside any list index.
        return readInt(
                "LYRIC_DESK_COLOR_SELECTED_POSITION", -1);
    }

    public void setLyricDeskSelectedPosition(int selectedPosition) {
        writeInt("LYRIC_DESK_COLOR_SELECTED_POSITION",
                selectedPosition);
    }

    public boolean isAutoDownloadSong() {
        return readBoolean("AUTO_DOWNLOAD_SONG", false);
    }

    public boolean setAutoDownloadSong(boolean isAuto) {
        return writeBoolean("AUTO_DOWNLOAD_SONG", isAuto);
    }

    public String getDownloadedFolder() {
        // Falls back to StoragePaths.kgDownloadDir, read at call time. This is a different key and
        // fallback from getDownloadPath.
        return readString("DOWNLOADED_FOLDER", StoragePaths.kgDownloadDir);
    }

    public boolean setDownloadedFolder(String folder) {
        return writeString("DOWNLOADED_FOLDER", folder);
    }

    public String getDownloadedDirDetec() {
        // Unset, this reads the text "STATUS_INIT". Callers compare against status strings, so the
        // setter must store the exact literals they test for.
        return readString("DOWNLOADED_DIR_DETEC",
                "STATUS_INIT");
    }

    public boolean setDownloadedDirDetec(String status) {
        return writeString("DOWNLOADED_DIR_DETEC", status);
    }

    public boolean isRecommendAppInstallChecked() {
        // Checked by default.
        return readBoolean(
                "RECOMMEND_APP_INSTALL_CHECKED_STATE", true);
    }

    public boolean setRecommendAppInstallChecked(boolean checked) {
        return writeBoolean(
                "RECOMMEND_APP_INSTALL_CHECKED_STATE",
                checked);
    }

    /**
     * 是否需要设置下载路径
     */
    public boolean setNeedSettingDownloadPath(boolean needed) {
        return writeBoolean("NEED_SETTING_DOWNLOAD_PATH",
                needed);
    }

    public boolean isNeedSettingDownloadPath() {
        // True until the setter stores false.
        return readBoolean("NEED_SETTING_DOWNLOAD_PATH",
                true);
    }

    public int getRadioCacheNum() {
        // Stored as text and parsed on each call. Unset, it gives 20. Stored text that is not a
        // decimal int makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(readString(
                "RADIO_CACHE_NUM_KEY", "20"));
    }

    public boolean isAllowHeadset() {
        // Allowed by default. The parameter name of the setter below does not change what is
        // stored.
        return readBoolean("ALLOW_HEADSET", true);
    }

    public boolean setAllowHeadset(boolean remind) {
        return writeBoolean("ALLOW_HEADSET", remind);
    }

    public boolean isAllowMiniGame() {
        // The mini game is allowed by default, while the dog game flag below defaults to false.
        return readBoolean("ALLOW_MINI_GAME", true);
    }

    public boolean isAllowDogGame() {
        return readBoolean("ALLOW_DOG_GAME", false);
    }

    public boolean isPhoneNumberTailBelowThreshold() {
        // The limit comes from remote config on every call, so a config change applies on the next
        // call.
        int gameLimitNum = ConfigManager.getInstance().getInt(AppConstants.MINI_GAME_LIMIT_NUM);
        String phoneNum = DisplayUtils.getPhoneNumber(KGCommonApplication.getContext());
        // Only numbers longer than two characters are compared. A null, empty, one-character or
        // two-character number gives false.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() > 2) {
            // Keeps the last two characters. "13800001237" becomes "37".
            phoneNum = phoneNum.substring(phoneNum.length() - 2);
            // Compared as an int with the limit: 37 with a limit of 50 gives true, and 37 with 30
            // gives false. A non-numeric tail makes parseInt throw.
            return Integer.parseInt(phoneNum) < gameLimitNum;
        }
        return false;
    }

    public boolean setAllowMiniGame(boolean allow) {
        return writeBoolean("ALLOW_MINI_GAME", allow);
    }

    public boolean setAllowDogGame(boolean allow) {
        return writeBoolean("ALLOW_DOG_GAME", allow);
    }

    public boolean isLockScreenAllowed() {
        if (DisplayUtils.getChannelConfig().isNoShowLockScreenByChannel()) {
            return false;
        }
        return false;
    }

    public boolean setLockScreenKey(boolean remind) {
        // Read back by isLockScreenKeyEnabled further down, which defaults to false.
        return writeBoolean("LOCK_SCREEN_KEY", remind);
    }

    public void setSendFmStartApm(boolean isOn) {
        writeBoolean("is_send_fm_start_apm", isOn);
    }

    public boolean isSendFmStartApm() {
        // Off until the setter stores true.
        return readBoolean("is_send_fm_start_apm", false);
    }


    public boolean isFeatureAvailable() {
        return true;
    }

    public boolean isFeatureDisabled() {
        return false;
    }

    public int getDefaultVersion() {
        return 1;
    }

    public String getWifiMacAddr() {
        // An empty string when nothing has been saved. setWifiMacAddr below writes the same key.
        return readString("wifi_macaddr", "");
    }

    //是否弹过取消侦测垃圾贴士
    public void setGuessYouLikeTrashCanHintShown(boolean isShow) {
        // The key is long and is shared with the getter below, which defaults to false.
        writeBoolean("is_show_guess_you_like_trash_can_first_cancel_garbage_hint", isShow);
    }

    public boolean isGuessYouLikeTrashCanHintShown() {
        return readBoolean("is_show_guess_you_like_trash_can_first_cancel_garbage_hint",
                false);
    }

    public boolean setWifiMacAddr(String addr) {
        return writeString("wifi_macaddr", addr);
    }

    public void setHostSkinDialogShown(boolean isShown, int type) {
        // The key is the base text, a hyphen and the type. Type 2 gives
        // "HOST_SKIN_DIALOG_IS_SHOWN-2", so each type is tracked separately.
        writeBoolean("HOST_SKIN_DIALOG_IS_SHOWN" + "-" + type, isShown);
    }

    public boolean isHostSkinDialogShown(int type) {
        return readBoolean("HOST_SKIN_DIALOG_IS_SHOWN" + "-" + type,
                false);
    }

    public int getSwingAccuracy() {
        // Stored as text but returned as an int. The setter takes a String, so "1" reads back as
        // 1, while text that is not a decimal int makes parseInt throw.
        return Integer.parseInt(readString("SWING_ACCURACY", "0"));
    }

    public boolean setSwingAccuracy(String open) {
        return writeString("SWING_ACCURACY", open);
    }

    public boolean isAutoHelloKugou() {
        // In key-value store mode the flag lives in KeyValueStore as text, not in this store. A
        // value written in one mode is not visible in the other.
        if (DisplayUtils.isKeyValueStoreMode()) {
            String s = KeyValueStore.getInstance(KGCommonApplication.getContext(), "").getString("AUTO HELLO KUGOU_KEY");
            // A missing or empty text counts as true, "true" is true, and any other text is false.
            // In the other mode an unset key reads false, so an unset flag reads true in one mode
            // and false in the other.
            return TextUtils.isEmpty(s) || s.equals("true");
        } else {
            // The key contains a space and must be copied exactly.
            return readBoolean("AUTO HELLO KUGOU_KEY", false);
        }
    }

    public boolean setAutoHelloKugou(boolean enable) {
        if (DisplayUtils.isKeyValueStoreMode()) {
            // Stores "true" or "false" via String.valueOf, which is exactly what the getter's
            // string comparison expects.
            KeyValueStore.getInstance(KGCommonApplication.getContext(), "")
                    .putString("AUTO HELLO KUGOU_KEY", String.valueOf(enable));
            // Returns true without any result from the key-value store.
            return true;
        } else {
            return writeBoolean("AUTO HELLO KUGOU_KEY", enable);
        }
    }

    public String getBootSoundPath() {
        if (DisplayUtils.isKeyValueStoreMode()) {
            // The key is spelled "BOOT_SOUND_PAHT" in both modes.
            String path = KeyValueStore.getInstance(KGCommonApplication.getContext(), "").getString("BOOT_SOUND_PAHT");
            // An empty or missing path falls back to the classic default, the same fallback the
            // other mode uses.
            if (TextUtils.isEmpty(path))
                path = StoragePaths.bootSoundDefaultClassic;
            return path;
        } else {
            return readString("BOOT_SOUND_PAHT", StoragePaths.bootSoundDefaultClassic);
        }
    }

    public boolean setBootSoundPath(String path) {
        if (DisplayUtils.isKeyValueStoreMode()) {
            KeyValueStore.getInstance(KGCommonApplication.getContext(), "")
                    .putString("BOOT_SOUND_PAHT", path);
            // Returns true in key-value mode, whatever the store did.
            return true;
        } else {
            return writeString("BOOT_SOUND_PAHT", path);
        }
    }

    public int getDefaultQualitySelect() {
        // Unset, this reads the value of QualityLevel.QUALITY_NONE.
        return readInt("DEFAULT_QUALITY_SELECT",
                QualityLevel.QUALITY_NONE.getValue());
    }

    public boolean setDefaultQualitySelect(int defaultqualityselect) {
        return writeInt("DEFAULT_QUALITY_SELECT", defaultqualityselect);
    }

    public float getLyricRowMargin(float defaultValue) {
        // Both lyric getters take their fallback from the caller.
        return readFloat("LYRIC_ROW_MARGIN_KEY", defaultValue);
    }

    public float getLyricTextSize(float defaultValue) {
        return readFloat("LYRIC_TEXT_SIZE_KEY", defaultValue);
    }

    public boolean setLyricTextSize(float defaultValue) {
        return writeFloat("LYRIC_TEXT_SIZE_KEY", defaultValue);
    }


    public boolean setMvGuestureGuideShow(boolean show) {
        return writeBoolean("MV_GUESTURE_GUIDE_SHOW", show);
    }

    public boolean isMvGuestureGuideShow() {
        // Shown by default, until false is stored.
        return readBoolean("MV_GUESTURE_GUIDE_SHOW", true);
    }


    // 播放界歌词颜色
    public int getLyticFrontColor() {
        // Defaults to 0 when no colour is saved. The background colour getter below does the same.
        return readInt("LYTIC_FRONT_COLOR", 0x00000000);
    }

    public boolean setLyticFrontColor(int lyticFrontColor) {
        return writeInt("LYTIC_FRONT_COLOR", lyticFrontColor);
    }

    public int getLyticBackgroundColor() {
        return readInt("LYTIC_BACKGROUND_COLOR", 0x00000000);
    }

    public int getEqBassBoost() {
        // Bass boost and surround default to 0, while channel balance defaults to 50.
        return readInt("eq_bass_boost", 0);
    }

    public int getEqSurroundSound() {
        return readInt("eq_surround_sound", 0);
    }

    public int getEqChannelBalance() {
        return readInt("eq_channel_balance", 50);
    }

    public boolean setEqBassBoost(int bassboost) {

        return writeInt("eq_bass_boost", bassboost);
    }

    public boolean setEqSurroundSound(int surroundsound) {
        return writeInt("eq_surround_sound", surroundsound);
    }

    public boolean setEqChannelBalance(int channelbalance) {
        return writeInt("eq_channel_balance", channelbalance);
    }

    public int getOfflinePlayNetType(){
        // Stored as text. Integer.valueOf parses it and the result is unboxed to int; unset gives
        // 0, and non-numeric text throws NumberFormatException.
        return Integer.valueOf(readString("OFFLINEPLAY_NET_TYPE", "0"));
    }

    public boolean isAutoReceiveMsgPush() {
        // On by default.
        return readBoolean("AUTO_RECEIVE_MSG_PUSH", true);
    }

    /** Whether the start of the message service's own push is counted in the statistics. */
    public boolean isPushStatEnabled() {
        return readBoolean("PUSH_STAT_ENABLED", true);
    }

    public void setContactForFeedback(String fb) {
        writeString("contact_for_feedback", fb);
    }

    public String getContactForFeedback() {
        // An empty string until feedback contact text is saved.
        return readString("contact_for_feedback", "");
    }

    public boolean setMvCacheCount(int cacheCount) {
        return writeInt("mv_cache_count", cacheCount);
    }

    public int getMvCacheCount() {
        // 0 when no count has been stored.
        return readInt("mv_cache_count", 0);
    }

    public boolean setSearchBarKeyWord(String value) {
        return writeString("search_bar_key_word", value);
    }

    public String getSearchBarKeyWord() {
        // The bar keyword, main keyword and last main keyword are three independent keys. Writing
        // one leaves the others as they were.
        return readString("search_bar_key_word", "");
    }

    public boolean setSearchMainKeyWord(String value) {
        return writeString("search_main_key_word", value);
    }

    public String getSearchMainKeyWord() {
        return readString("search_main_key_word", "");
    }

    public boolean setSearchMainKeyWordLast(String value) {
        return writeString("search_main_key_word_last", value);
    }

    public String getSearchMainKeyWordLast() {
        return readString("search_main_key_word_last", "");
    }

    public boolean setCurKgSongListHash(String hash) {
        return writeString("key_cur_kgsong_list_hash", hash);
    }

    public String getCurKgSongListHash() {
        // An empty string when no hash has been stored.
        return readString("key_cur_kgsong_list_hash", "");
    }

    public boolean setRadioDataUpdateTime(Long updateTime) {
        // Takes a boxed Long and unboxes it, so passing null throws NullPointerException before
        // anything is written.
        return writeLong("key_radio_data_update_time", updateTime.longValue());
    }

    public Long getRadioDataUpdateTime() {
        // The long read is autoboxed to Long. Unset, this gives 0.
        return readLong("key_radio_data_update_time", 0);
    }

    public void setDlnaFunctionNew(boolean isNewFun) {
        writeBoolean("DLNA_FUNCTION_NEW", isNewFun);
    }

    public boolean isDlnaFunctionNew() {
        // True until the setter stores false.
        return readBoolean("DLNA_FUNCTION_NEW", true);
    }

    public boolean isOfflineCloudList() {
        return readBoolean("OFFLINE_CLOUD_LIST", false);
    }


    /**
     * 是否开启了本地音乐一键匹配
     * @param flag 一键匹配开关
     */
    public boolean setLocalMusicOneKeyMatching(boolean flag) {
        // No getter for this key appears in this class.
        return writeBoolean("local_music_one_key_matching", flag);
    }

    public boolean isWyfEffectEnable() {
        // The key "IS_WYFEffectEnable" is shared with the setter below and is false by default.
        return readBoolean("IS_WYFEffectEnable", false);
    }

    public void setWyfEffectEnable(boolean isEnable) {
        writeBoolean("IS_WYFEffectEnable", isEnable);
    }

    public void setShowPlayLaterTip(boolean value) {
        writeBoolean("SHOW_PLAY_LATER_TIP", value);
    }

    public boolean isShowPlayLaterTip() {
        // Shown by default.
        return readBoolean("SHOW_PLAY_LATER_TIP", true);
    }

    public boolean isClearVoice() {
        return readBoolean("is_clear_voice", false);
    }

    public boolean isDynamicBass() {
        return readBoolean("is_dynamic_bass", false);
    }

    /***
     * 通知接收
     */
    public boolean isNotificationEnabled() {
        // Notification, sound, vibration and red tips are all on by default, while disturb and the
        // strange flag default to false.
        return readBoolean("NOTIFICATION_KEY", true);
    }

    public boolean setNotificationEnabled(boolean enable) {
        return writeBoolean("NOTIFICATION_KEY", enable);
    }

    // 设定还原
    public boolean isSettingReset() {
        // False until a reset is recorded.
        return readBoolean("SETTING_RESET", false);
    }

    public boolean setSettingReset(boolean value) {
        return writeBoolean("SETTING_RESET", value);
    }

    //声音
    public boolean isSoundEnabled() {
        return readBoolean("SOUND_KEY", true);
    }

    public boolean setSoundEnabled(boolean enable) {
        return writeBoolean("SOUND_KEY", enable);
    }

    //震动
    public boolean isVibrationEnabled() {
        return readBoolean("VIBRATION_KEY", true);
    }

    public boolean setVibrationEnabled(boolean enable) {
        return writeBoolean("VIBRATION_KEY", enable);
    }

    //显示消息数字
    public boolean isRedTipsEnabled() {
        return readBoolean("REDTIPS_KEY", true);
    }

    public boolean setRedTipsEnabled(boolean enable) {
        return writeBoolean("REDTIPS_KEY", enable);
    }

    public boolean isStrangeEnabled() {
        // Off by default, unlike most message switches around it.
        return readBoolean("STRANGE_KEY", false);
    }

    public boolean setStrangeEnabled(boolean enable) {
        return writeBoolean("STRANGE_KEY", enable);
    }

    //免打扰
    public boolean isDisturbEnabled() {
        // Do-not-disturb is off by default.
        return readBoolean("DISTURB_KEY", false);
    }

    public boolean setDisturbEnabled(boolean enable) {
        return writeBoolean("DISTURB_KEY", enable);
    }

    public boolean isFxFollowEnabled() {
        // On by default.
        return readBoolean("FXFOLLOW_KEY", true);
    }

    public boolean setFxFollowEnabled(boolean enable) {
        return writeBoolean("FXFOLLOW_KEY", enable);
    }

    //特别关注
    public boolean isSpecialEnabled() {
        // On by default.
        return readBoolean("SPECIAL_KEY", true);
    }

    public boolean setSpecialEnabled(boolean enable) {
        return writeBoolean("SPECIAL_KEY", enable);
    }

    /** Whether a playlist's page shows its subtitle under the title. */
    public boolean isSubTitleEnabled() {
        return readBoolean("SUBTITLE_KEY", true);
    }

    /** Whether playlist covers show their tag line (the "show" text of a recommended playlist). */
    public boolean isShowSpecialTagEnabled() {
        return readBoolean("SHOW_SPECIAL_TAG_KEY", true);
    }

    //歌单评论
    public boolean isPlaylistCommentEnabled() {
        // On by default.
        return readBoolean("PLAYLIST_COMMENT_KEY", true);
    }

    public boolean setPlaylistCommentEnabled(boolean enable) {
        return writeBoolean("PLAYLIST_COMMENT_KEY", enable);
    }

    public boolean setKuqunChatKey(String value) {
        // Both chat settings are stored as text.
        return writeString("KUQUNCHAT_KEY", value);
    }

    public boolean setWhisperKey(String value) {
        return writeString("WHISPER_KEY", value);
    }

    public void setDesktopLyricPermission(String value) {
        writeString("key_desktop_lyric_permission", value);

    }

    public String getDesktopLyricPermission() {
        // An empty string until a permission value is stored.
        return readString("key_desktop_lyric_permission", "");
    }

    public void setRecordPermission(String value) {
        writeString("key_record_permission", value);
    }

    public void setShortcutPermission(String value) {
        writeString("key_shortcut_permission", value);
    }

    public int getMusicCloudVersion() {
        // The key is "key_musiccloud_version_" plus the current valid user id, looked up on each
        // call. User 42 gives "key_musiccloud_version_42", and -1 means nothing is saved for that
        // user.
        return readInt("key_musiccloud_version_".concat(String.valueOf(UserPrefs.getValidUserId())), -1);
    }

    //桌面歌词反馈信息
    public String getDeskLyricFeedbackMessage() {
        // An empty string when no message is stored.
        return readString("desk_lyric_feedback_message", "");
    }


    //获取该手机是否存在于MV黑名单
    public boolean isPhoneInMvBlackList() {
        // False until set.
        return readBoolean("phone_in_mv_black_list", false);
    }

    //泡泡是否点击过
    public void setHasClickBubble(boolean hasClick) {
        writeBoolean("has_click_bubble", hasClick);
    }

    //泡泡是否点击进入过直播间
    public boolean hasClickEnterRoom() {
        // False until set.
        return readBoolean("has_click_enterroom", false);
    }

    public void setHasClickEnterRoom(boolean hasClick) {
        writeBoolean("has_click_enterroom", hasClick);
    }

    public boolean hasClickBubble() {
        return readBoolean("has_click_bubble", false);
    }

    public void setHasClickBubbleRoomId(String roomId) {
        writeString("has_click_bubble_roomid", roomId);
    }

    public String getHasClickBubbleRoomId() {
        return readString("has_click_bubble_roomid", "");
    }

    public void setHasClickBubbleRoomType(int roomType) {
        writeInt("has_click_bubble_room_type", roomType);
    }

    public int getHasClickBubbleRoomType() {
        // An unset room type reads 1 here.
        return readInt("has_click_bubble_room_type", 1);
    }

    public void setHasClickBubbleKugouId(long kugoudId) {
        writeLong("has_click_bubble_kugouid", kugoudId);
    }

    public long getHasClickBubbleKugouId() {
        // 0 when no id has been saved.
        return readLong("has_click_bubble_kugouid", 0);
    }

    public void setHasClickBubblePlayUuid(String playUuid) {
        writeString("has_click_bubble_playuuid", playUuid);
    }

    public String getHasClickBubblePlayUuid() {
        return readString("has_click_bubble_playuuid", "");
    }

    public void setHasClickBubbleRoomTypeCompat(int type) {
        // Writes the same "has_click_bubble_room_type" key as setHasClickBubbleRoomType, so the
        // two setters overwrite each other.
        writeInt("has_click_bubble_room_type", type);
    }

    public int getHasClickBubbleRoomTypeCompat() {
        // Reads the same key as getHasClickBubbleRoomType, but an unset value reads 0 here and 1
        // there. A stored value reads the same through both.
        return readInt("has_click_bubble_room_type", 0);
    }

    public void setHasClickBubbleRoomtype(int type) {
        // Uses "has_click_bubble_roomtype", without the underscore before type, so this pair is
        // independent of the two pairs above.
        writeInt("has_click_bubble_roomtype", type);
    }

    public int getHasClickBubbleRoomtype() {
        return readInt("has_click_bubble_roomtype", 0);
    }

    public void setHasClickBubbleUserId(long userId) {
        writeLong("has_click_bubble_userid", userId);
    }

    public long getHasClickBubbleUserId() {
        // 0 when no user id has been saved.
        return readLong("has_click_bubble_userid", 0);
    }




    public void setTingTabClickTips(boolean haveClick) {
        writeBoolean("key_ting_tab_click_tips", haveClick);

    }

    public void setLastSelectDeviceMid(String lastMid, long uid) {
        // The user id follows a hyphen. uid 7 gives "key_last_select_device_mid-7".
        writeString("key_last_select_device_mid" + "-" + uid, lastMid);
    }

    public void setLastSelectDeviceName(String lastName, long uid) {
        writeString("key_last_select_device_name" + "-" + uid, lastName);
    }

    public boolean isPcDefaultListEntranceRequestPending(long uid) {
        // Stored as an int, not a boolean. An unset key reads 0, so a request counts as pending
        // until the setter below is called with false.
        return (readInt("pc_default_list_entrance_need_request_new" + "-" + uid, 0) == 0);
    }

    //是否第一次进入pc默认列表
    public void setFirstTimeEnterPcDefaultList(boolean isFirst, long uid) {
        writeBoolean("key_first_time_enter_pc_defalut_list" + "-" + uid, isFirst);
    }

    public boolean isFirstTimeEnterPcDefaultList(long uid) {
        // True for each uid until false is stored under that uid's key.
        return readBoolean("key_first_time_enter_pc_defalut_list" + "-" + uid, true);
    }

    //接口返回Pc默认列表配置存储
    public void setPcDefaultListEntranceNeedRequest(long uid, boolean needCreate) {
        // Writes 0 for needCreate true and 1 for false. This is the only way the pending check
        // above can turn false.
        writeInt("pc_default_list_entrance_need_request_new" + "-" + uid, needCreate ? 0 : 1);
    }

    //设置默认列表歌曲数量
    public void setPcDefaultListNum(int songNum) {
        // The key uses the valid user id at the time of the call. A later user switch writes under
        // a different key.
        writeInt("pc_default_list_num" + "-" + UserPrefs.getValidUserId(), songNum);
    }

    //获取上次选中pc的设备mid
    public String getLastPcSelectDeviceMid(long userid) {
         // The device mid and name are stored per user, with the id after a hyphen, and both read
         // an empty string when unset.
         return readString("key_last_pc_select_device_mid" + "-" + userid, "");
    }

    public void setLastPcSelectDeviceMid(long userid, String mid) {
        writeString("key_last_pc_select_device_mid" + "-" + userid, mid);
    }

    //获取上次选中pc的设备名称
    public String getLastPcSelectDeviceName(long userid) {
        return readString("key_last_pc_select_device_name" + "-" + userid, "");
    }

    public void setLastPcSelectDeviceName(long userid, String name) {
        writeString("key_last_pc_select_device_name" + "-" + userid, name);
    }

    //运动模式语音播报开关
    public void setRunModeVoiceSwitch(boolean isOn) {
        writeBoolean("run_mode_voice_switch", isOn);
    }

    public boolean isRunModeVoiceSwitch() {
        // On by default.
        return readBoolean("run_mode_voice_switch", true);
    }

    //是否第一次切换运动模式
    public void setFirstSwitchRunMode(boolean isFirst) {
        writeBoolean("key_first_switch_run_mode", isFirst);
    }

    //户外运动模式标记
    public void setOutsideRunMode(boolean isOn) {
        writeBoolean("key_is_outside_run_mode", isOn);
    }


    public boolean isOutsideRunMode() {
        // True when unset.
        return readBoolean("key_is_outside_run_mode", true);
    }


    //空SP Key的标记
    public void setEmptyKeyFlag(boolean hasEmptyKey) {
        writeBoolean("", hasEmptyKey);
    }

    public boolean getEmptyKeyFlag() {
        return readBoolean("", true);
    }

    //华为Dialog是否展示过
    public void setHuaweiDialogShown(boolean value) {
        writeBoolean("KEY_IS_HUAWEI_dialog_has_shown", value);
    }

    public boolean isHuaweiDialogShown() {
        // False until the dialog is recorded as shown.
        return readBoolean("KEY_IS_HUAWEI_dialog_has_shown", false);
    }


    public void setUserGradeDatas(long userId, String datas) {
        // The key is "key_user_grade_datas-" plus the user id. User 9 gives
        // "key_user_grade_datas-9".
        writeString("key_user_grade_datas-" + userId, datas);
    }

    public String getUserGradeDatas(long userId) {
        return readString("key_user_grade_datas-" + userId, "");
    }

    public void setListenTimeUpdate(boolean isUpdated) {
        writeBoolean("key_listen_time_update", isUpdated);
    }

    public boolean isListenTimeUpdate() {
        // False until an update is recorded.
        return readBoolean("key_listen_time_update", false);
    }

    public void setPreviousLoginType(String type) {
        writeString("key_previous_login_type", type);
    }


    public int getPersonalFmMode() {
        return readInt("key_personal_fm_mode", 1282);
    }

    public void setPersonalFmMode(int mode) {
        writeInt("key_personal_fm_mode", mode);
    }


    public boolean isPersonalFmLyric() {
        // Off by default.
        return readBoolean("KEY_PERSONAL_FM_LYRIC", false);
    }

    public void setPersonalFmLyric(boolean enable) {
        writeBoolean("KEY_PERSONAL_FM_LYRIC", enable);
    }


    public void setPersonalFmPreloadAlbum(String album) {
        writeString("KEY_PERSONAL_FM_PROLOAD_ALBUM", album);
    }


    public String getPersonalFmPreloadAlbum() {
        // An empty string when no album is stored. The key literal is spelled "PROLOAD".
        return readString("KEY_PERSONAL_FM_PROLOAD_ALBUM", "");
    }

    public int getPersonalFmSongPool() {
        // The key is "KEY_PERSONAL_FM_SONG_POOL" with the current user id appended directly; user
        // 7 gives "KEY_PERSONAL_FM_SONG_POOL7". When unset, the value comes from remote config,
        // with 1 as the config fallback.
        return readInt("KEY_PERSONAL_FM_SONG_POOL" + UserPrefs.getValidUserId(), ConfigManager.getInstance().getInt(ConfigKeys.PERSONAL_FM_SONG_POOL_DEFAULT, 1));
    }

    public void setPersonalFmSongPool(int value) {
        // Uses the user id current at write time. If the user changes between a write and a read,
        // the two calls hit different keys.
        writeInt("KEY_PERSONAL_FM_SONG_POOL" + UserPrefs.getValidUserId(), value);
    }

    public String getPreviousLoginType() {
        // An empty string until a login type is saved.
        return readString("key_previous_login_type", "");
    }

    public String getPopBindDialogText() {
        return readString("key_pop_bind_dialog_text", "防止帐号丢失，请选择一种绑定方式，绑定后可快速登录");
    }

    public void setPopBindDialogText(String bindDialogText) {
        writeString("key_pop_bind_dialog_text", bindDialogText);
    }

    public boolean isHbEntranceTips(){
        // Off by default.
        return readBoolean("key_hb_entrance_tips",false);
    }
    public void setHbEntranceTips(boolean isTip){
        writeBoolean("key_hb_entrance_tips",isTip);
    }


    public String getSupportDeviceList(){
        // The supported device list is kept as a single string. Callers own its format.
        return readString("KEY_SUPPORT_DEVICE_LIST","");
    }

    public void setSupportDeviceList(String list){
        writeString("KEY_SUPPORT_DEVICE_LIST",list);
    }

    public void setUnsupportDeviceList(String list){
        writeString("KEY_UNSUPPORT_DEVICE_LIST",list);
    }

    public void setVoiceHelperBluetoothDeviceCodeVer(int ver){
        writeInt("KEY_VOICEHELPER_BLUETOOTH_DEVICECODE_VER",ver);
    }

    public int getVoiceHelperBluetoothDeviceCodeVer(){
        // -1 means no device code version has been stored.
        return readInt("KEY_VOICEHELPER_BLUETOOTH_DEVICECODE_VER", -1);
    }

    public String getHasShowDialogBluetoothDeviceList(){
        // An empty string until a device list is stored.
        return readString("KEY_HAS_SHOWDIALOG_BLUETOOTH_DEVICE_LIST","");
    }

    public void setHasShowDialogBluetoothDeviceList(String list) {
        writeString("KEY_HAS_SHOWDIALOG_BLUETOOTH_DEVICE_LIST", list);
    }

    public boolean isSetLyricScale(){
        // False until a scale has been set.
        return readBoolean("KEY_SET_LYRIC_SCALE",false);
    }

    public void setSetLyricScale(boolean isSet){
        writeBoolean("KEY_SET_LYRIC_SCALE",isSet);
    }

    public boolean isIdentifyBallOpen(){
        // Off by default.
        return readBoolean("key_identify_ball_open", false);
    }

    public void setIdentifyBallOpen(boolean open){
        writeBoolean("key_identify_ball_open", open);
    }


    public boolean isOneRecOneModSwitch(String moduleName, boolean defaultValue){
        // The key is the base text, a hyphen and the module name. Module "radio" gives
        // "KEY_OneRecOne_MOD_SWITCH-radio", and each caller supplies its own default.
        return readBoolean("KEY_OneRecOne_MOD_SWITCH" + "-" + moduleName, defaultValue);
    }

    public  void setOneRecOneModSwitch(String moduleName, boolean isOn){
        writeBoolean("KEY_OneRecOne_MOD_SWITCH" + "-" + moduleName, isOn);
    }

    public void setRunModePlayId(int playId){
        writeInt("key_run_mode_play_id", playId);
    }

    public int getRunModePlayId(){
        // The play id and the play type default to 0 and are stored separately.
        return readInt("key_run_mode_play_id", 0);
    }

    public void setRunModePlayType(int mode){
        writeInt("key_run_mode_play_type", mode);
    }

    public int getRunModePlayType(){
        return readInt("key_run_mode_play_type", 0);
    }

    //状态栏歌词开关
    public boolean isStatusBarLyricOpen(){
        // Off by default.
        return readBoolean("key_status_bar_lyric_open", false);
    }

    public void setStatusBarLyricOpen(boolean value){
        writeBoolean("key_status_bar_lyric_open", value);
    }

    //发现页，特殊推荐长按引导是否展示
    public boolean isDiscoverySpecialCategoryLongpressGuideShow(){
        // Shown until false is stored.
        return readBoolean("KEY_DISCOVERY_SPECIAL_CATEGORY_LONGPRESS_GUIDE_SHOW", true);
    }

    public void setDiscoverySpecialCategoryLongpressGuideShow(boolean isShow){
        writeBoolean("KEY_DISCOVERY_SPECIAL_CATEGORY_LONGPRESS_GUIDE_SHOW", isShow);
    }

    public void incrementDiscoverySpecialCategoryEnterTimes(){
        // Reads the stored count and writes it plus one, so 3 becomes 4. The first call on an
        // unset key writes 1.
        writeInt("KEY_DISCOVERY_SPECIAL_CATEGORY_FRAGMENT_ENTER_TIMES", getDiscoverySpecialCategoryEnterTimes() + 1);
    }

    public int getDiscoverySpecialCategoryEnterTimes(){
        return readInt("KEY_DISCOVERY_SPECIAL_CATEGORY_FRAGMENT_ENTER_TIMES", 0);
    }

    //云上传删除本地文件弹窗提示
    public void setShowCloudDeleteLocalDialog(int bitrate, boolean isShow){
        // The key joins the base text, the current valid user id and the bitrate with hyphens.
        // User 5 with bitrate 320 gives "key_show_cloud_delete_local_dialog-5-320".
        writeBoolean("key_show_cloud_delete_local_dialog"+"-"+UserPrefs.getValidUserId()+"-"+bitrate, isShow);
    }

    public boolean isShowCloudDeleteLocalDialog(int bitrate){
        // True for each user and bitrate pair until false is stored.
        return readBoolean("key_show_cloud_delete_local_dialog"+"-"+UserPrefs.getValidUserId()+"-"+bitrate, true);
    }

    //歌词评分提交开关
    public boolean isLyricScoreCommit() {
        // On by default.
        return readBoolean("key_lyric_score_commit", true);
    }

    public void setLyricScoreCommit(boolean isCommit){
        writeBoolean("key_lyric_score_commit", isCommit);
    }

    //返回后是否自动退到桌面
    public void setAutoReturnToDesktop(boolean hasAutoReturn) {
        writeBoolean("KEY_AUTO_RETURN_TO_DESKTOP", hasAutoReturn);
    }

    public boolean isAutoReturnToDesktop() {
        // False until set.
        return readBoolean("KEY_AUTO_RETURN_TO_DESKTOP", false);
    }

    //歌词动画
    public String getLyricAnimationType() {
        // Unset, this reads the text "highlight".
        return readString("key_lyric_animation_type", "highlight");
    }

    public void setLyricAnimationType(String type){
        writeString("key_lyric_animation_type", type);
    }

    public boolean isLyricAnimationEnable() {
        // The enable flag and the menu animation state both default to true.
        return readBoolean("key_lyric_animation_enable", true);
    }

    public void setLyricAnimationEnable(boolean enable){
        writeBoolean("key_lyric_animation_enable", enable);
    }

    public boolean isLyricMenuAnimationState() {
        return readBoolean("key_lyric_menu_animation_state", true);
    }

    public void setLyricMenuAnimationState(boolean show){
        writeBoolean("key_lyric_menu_animation_state", show);
    }

    public void setSlideLyricViewTextSize(float textSize) {
        // The text size, translation size and zoom rate are floats; row margin and line space are
        // ints.
        writeFloat("key_slide_lyric_view_text_size", textSize);
    }
    public void setSlideLyricViewTransSize(float transSize) {
        writeFloat("key_slide_lyric_view_trans_size", transSize);
    }
    public void setSlideLyricViewZoomRate(float zoomRate) {
        writeFloat("key_slide_lyric_view_zoom_rate", zoomRate);
    }
    public void setSlideLyricViewRowMargin(int rowMargin) {
        writeInt("key_slide_lyric_view_row_margin", rowMargin);
    }
    public void setSlideLyricViewLineSpace(int lineSpace) {
        writeInt("key_slide_lyric_view_line_space", lineSpace);
    }

    public float getSlideLyricViewZoomRate() {
        // An unset zoom rate reads 1.15.
        return readFloat("key_slide_lyric_view_zoom_rate", 1.15f);
    }

    public float getSlideLyricViewTextSize(float defaultSize) {
        // The caller supplies the fallback size.
        return readFloat("key_slide_lyric_view_text_size", defaultSize);
    }

    public float getSlideLyricViewTransSize(float defaultSize) {
        return readFloat("key_slide_lyric_view_trans_size", defaultSize);
    }

    public int getLyricTextSizeProgress(int defaultSize) {
        // The caller supplies the fallback progress.
        return readInt("key_lyric_text_size_progress", defaultSize);
    }

    public void setLyricTextSizeProgress(int size) {
        writeInt("key_lyric_text_size_progress", size);
    }

    public int getStarFontAdShowTimes() {
        //累计展示的次数
        return readInt("key_star_font_ad_show_times", 0);
    }

    public void setStarFontAdShowTimes(int showTimes) {
        // Stores the count as given. Callers increment it themselves.
        writeInt("key_star_font_ad_show_times", showTimes);
    }

    public void setStarFontAdShowDate(long time) {
        writeLong("key_star_font_ad_show_date", time);
    }

    public long getStarFontAdShowDate() {
        // -1 means the ad has never been shown.
        return readLong("key_star_font_ad_show_date", -1);
    }

    public long getStarFontTipShowDate() {
        // -1 means the tip has never been shown.
        return readLong("key_star_font_tip_show_date", -1);
    }

    public void setStarFontTipShowDate(long showDate) {
        writeLong("key_star_font_tip_show_date", showDate);
    }

    public int getStarFontTipShowTimes() {
        //累计展示的次数
        return readInt("key_star_font_tip_show_times", 0);
    }

    public void setStarFontTipShowTimes(int showTimes) {
        writeInt("key_star_font_tip_show_times", showTimes);
    }

    /** Whether the splash-ad request may carry the signed-in account's open id. */
    public boolean isOpenIdReportEnabled() {
        // Off by default.
        return readBoolean("splash_openid_report", false);
    }

    /** Whether the splash-ad query asks for precisely targeted ads. */
    public boolean isPreciseAdEnabled() {
        // Off by default.
        return readBoolean("splash_precise_ad", false);
    }

    /** Whether the app runs in its simple (lite) mode, with fewer pictures and videos. */
    public boolean isLiteMode() {
        // Off by default.
        return readBoolean("lite_mode", false);
    }

    /** The karaoke echo's volume that the echo engine starts with (1 = full). */
    public float getEchoVolume() {
        // This key is separate from "viper_echo_volume", whose default is 4.0.
        return readFloat("echo_volume", 1.0f);
    }

    /** When the app last lost the audio focus outside a call (ms since 1970). */
    public void setLastFocusLossTime(long time) {
        // Writes "last_focus_loss_time", a different key from the "LOSS_AUDIO_FOCUS_TIME" used by
        // setLossAudioFocusTime, and with no guide-video check.
        writeLong("last_focus_loss_time", time);
    }

    /** The same time, as the foreground check reads and clears it. */
    public long getLossFocusTime() {
        // 0 when no loss time is stored.
        return readLong("last_focus_loss_time", 0L);
    }

    public void setLossFocusTime(long time) {
        // Delegates to setLastFocusLossTime, so both setters write the same key that
        // getLossFocusTime reads.
        setLastFocusLossTime(time);
    }

    /** Whether the user paused playback himself, so that nothing resumes it on its own. */
    public boolean isUserPaused() {
        // False until a user pause is stored.
        return readBoolean("user_paused", false);
    }

    /** Whether the user turned resuming after a lost audio focus off. */
    public boolean isAutoResumeDisabled() {
        // False by default.
        return readBoolean("auto_resume_disabled", false);
    }

    /** Playback is to resume once the app is in front again. */
    public void setPendingResume(boolean pending) {
        // Only written here. No getter in this class reads "pending_resume".
        writeBoolean("pending_resume", pending);
    }

    public void setRunModeType(int mode) {
        // Delegates to setRunModePlayType, so getRunModePlayType reads what this writes.
        setRunModePlayType(mode);
    }

    /** Whether the lock screen's keys control playback (setLockScreenKey). */
    public boolean isLockScreenKeyEnabled() {
        // Reads the "LOCK_SCREEN_KEY" that setLockScreenKey writes. Unset, it is false.
        return readBoolean("LOCK_SCREEN_KEY", false);
    }

    /** The running mode's BPM setting; 1 has the music follow the steps. */
    public int getRunBpmSetting() {
        // 0 when no BPM setting is stored.
        return readInt("run_bpm_setting", 0);
    }

    public boolean setDesktopLyricEnabled(boolean show) {
        // Delegates to setDesktopLyric, so it writes "DESKTOP_LYR" and returns that write's
        // result.
        return setDesktopLyric(show);
    }

    /** Whether the song recognition's floating ball shows on the desktop. */
    public boolean isFloatBallEnabled() {
        // Off by default.
        return readBoolean("float_ball_enabled", false);
    }

    public void setFloatBallEnabled(boolean enabled) {
        writeBoolean("float_ball_enabled", enabled);
    }

    /** Whether a sound effect (an equalizer) is on, so that it may follow the headset. */
    public boolean isEffectEnabled() {
        // Returns exactly what isAnyEqOpen returns.
        return isAnyEqOpen();
    }

    /** How often the star font prompt of the player's top banner showed since it was last reset. */
    public int getStarFontShowCount() {
        // This counter is separate from the "key_star_font_ad_show_times" and
        // "key_star_font_tip_show_times" counters above.
        return readInt("star_font_show_count", 0);
    }

    public boolean setStarFontShowCount(int count) {
        return writeInt("star_font_show_count", count);
    }

    /** When the star font prompt's count was last reset (ms). */
    public long getStarFontResetTime() {
        // 0 means the count has never been reset.
        return readLong("star_font_reset_time", 0L);
    }

    public boolean setStarFontResetTime(long time) {
        return writeLong("star_font_reset_time", time);
    }

    /** Whether the running page opens on its runner (pace) mode rather than its tabs. */
    public boolean isRunnerModeSelected() {
        // Off by default.
        return readBoolean("runner_mode_selected", false);
    }

    public boolean setRunnerModeSelected(boolean selected) {
        return writeBoolean("runner_mode_selected", selected);
    }

    /** Whether the running page's one-time prompt about its runner mode has shown. */
    public boolean isRunnerTipShown() {
        // False until the tip is recorded as shown.
        return readBoolean("runner_tip_shown", false);
    }

    public boolean setRunnerTipShown(boolean shown) {
        return writeBoolean("runner_tip_shown", shown);
    }

    /** Whether the mine page's playlist list shows its recommended playlists; on by default. */
    public boolean isPlaylistRecEnabled() {
        // On by default.
        return readBoolean("playlist_rec_enabled", true);
    }

    /** Whether the MV page asks before playing over mobile data; on by default. */
    public boolean isMvFlowEnabled() {
        // On by default.
        return readBoolean("mv_flow_enabled", true);
    }
}
