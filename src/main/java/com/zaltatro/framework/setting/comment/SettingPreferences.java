package com.zaltatro.framework.setting.comment;

import android.text.TextUtils;

import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayStateHolder.BackgroundStyle;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.statistics.kpi.KpiPlayEvent;

import java.util.ArrayList;
import java.util.Calendar;

public class SettingPreferences extends BasePreference {
   private static volatile SettingPreferences instance;
   private boolean showGuidePlayLater;

   private SettingPreferences(String name) {
      super(name);
   }

   public static synchronized SettingPreferences getInstance() {
      if (instance == null) {
         instance = new SettingPreferences("setting");
      }

      return instance;
   }

   public long getCurrentPlayList() {
      return this.readLong("current_play_list", 0L);
   }

   public boolean setCurrentPlayList(long value) {
      return this.writeLong("current_play_list", value);
   }

   public boolean isLocalGenerateImsi() {
      return this.readBoolean("local_generate_imsi", false);
   }

   public void setLocalGenerateImsi(boolean value) {
      this.writeBoolean("local_generate_imsi", value);
   }

   public int getTuhaoValue() {
      return this.readInt(UserPrefs.getValidUserId() + "kg_tuhao_value", -1);
   }

   public void setTuhaoValue(int value) {
      this.writeInt(UserPrefs.getValidUserId() + "kg_tuhao_value", value);
   }

   public long getTuhaoTrickTipLastShowTime() {
      return this.readLong("kg_tuhao_trick_tip_last_show_time", -1L);
   }

   public void setTuhaoTrickTipLastShowTime(long value) {
      this.writeLong("kg_tuhao_trick_tip_last_show_time", value);
   }

   public boolean isAlreadyShowTuhaoValueGuide() {
      return this.readBoolean("is_already_show_tuhao_value_guide", false);
   }

   public void markTuhaoValueGuideShown() {
      this.writeBoolean("is_already_show_tuhao_value_guide", true);
   }

   public int getLastVistorNum() {
      return this.readInt("last_vistor_num" + UserPrefs.getValidUserId(), -1);
   }

   public boolean setLastVistorNum(int value) {
      return this.writeInt("last_vistor_num" + UserPrefs.getValidUserId(), value);
   }

   public int getLastFansNum() {
      return this.readInt("last_fans_num" + UserPrefs.getValidUserId(), -1);
   }

   public boolean setLastFansNum(int value) {
      return this.writeInt("last_fans_num" + UserPrefs.getValidUserId(), value);
   }

   /** The number of users the logged-in user follows, as their page last showed it. */
   public boolean setFollowCount(int value) {
      return this.writeInt("last_follow_num" + UserPrefs.getValidUserId(), value);
   }

   /** The time of the newest music-zone list entry the logged-in user's page has seen. */
   public long getZoneListUpdateTime() {
      return this.readLong("zone_list_update_time" + UserPrefs.getValidUserId(), 0L);
   }

   public void setZoneListUpdateTime(long time) {
      this.writeLong("zone_list_update_time" + UserPrefs.getValidUserId(), time);
   }

   /** Whether the logged-in user has read the music-zone list. */
   public boolean isZoneListRead() {
      return this.readBoolean("zone_list_read" + UserPrefs.getValidUserId(), false);
   }


   public long getLastLikeNum() {
      return this.readLong("last_like_num" + UserPrefs.getValidUserId(), -1L);
   }

   public boolean setLastLikeNum(long value) {
      return this.writeLong("last_like_num" + UserPrefs.getValidUserId(), value);
   }

   public void setCurrentDiscoveryPlayList(int playListId, long userId) {
      this.writeInt("current_discovery_play_list_id", playListId);
      this.writeLong("current_discovery_play_list_user_id", userId);
   }

   public int getCurrentDiscoveryPlayListId() {
      return this.readInt("current_discovery_play_list_id", 0);
   }

   public long getCurrentDiscoveryPlayListUserId() {
      return this.readLong("current_discovery_play_list_user_id", 0L);
   }

   public int getDownloadNum() {
      return this.readInt("download_num", 0);
   }

   public int getSaveDownloadedNum() {
      return this.readInt("save_downloaded_num", 0);
   }

   public boolean setSaveDownloadedNum(int value) {
      return this.writeInt("save_downloaded_num", value);
   }

   public int getSaveRecentNum() {
      return this.readInt("save_recent_num", 0);
   }

   public boolean setSaveRecentNum(int value) {
      return this.writeInt("save_recent_num", value);
   }

   public String getAudioAdMapLocation() {
      return this.readString("kg_audio_ad_map_location", "");
   }

   public boolean setAudioAdMapLocation(String value) {
      return this.writeString("kg_audio_ad_map_location", value);
   }

   public String getMsdRemPlaylists() {
      return this.readString("msd_rem_playlists", "");
   }

   public boolean setMsdRemPlaylists(String value) {
      return this.writeString("msd_rem_playlists", value);
   }

   public boolean setHasMsdRemPlaylists(boolean value) {
      return this.writeBoolean("has_msd_rem_playlists", value);
   }

   public long getSvContributePromptLastShowTime() {
      return this.readLong("key_sv_contribute_prompt_last_show_time", 0L);
   }

   public boolean setSvContributePromptLastShowTime(long value) {
      return this.writeLong("key_sv_contribute_prompt_last_show_time", value);
   }

   public int getPlayNum() {
      return this.readInt("play_num", 0);
   }

   public boolean setPlayNum(int value) {
      return this.writeInt("play_num", value);
   }

   public LyricTextType getPlayerLyricMultiType() {
      return LyricTextType.values()[this.readInt("player_lyric_multi_type", 1)];
   }

   public void setPlayerLyricMultiType(LyricTextType type) {
      this.writeInt("player_lyric_multi_type", type.ordinal());
   }

   public void setPluginFailUploadSuccess(boolean value) {
      this.writeBoolean("plugin_fail_upload_success", value);
   }

   public String getAppPerformanceApm() {
      return this.readString("app_performance_apm", (String)null);
   }

   public void setAppPerformanceApm(String value) {
      this.writeString("app_performance_apm", value);
   }

   public boolean isPlayerLyricTransliterationTypeNew() {
      return this.readBoolean("player_lyric_transliteration_type_new", false);
   }

   public void setPlayerLyricTransliterationTypeNew(boolean value) {
      this.writeBoolean("player_lyric_transliteration_type_new", value);
   }

   public boolean isPlayerLyricTranslateType() {
      return this.readBoolean("player_lyric_translate_type", true);
   }

   public void setPlayerLyricTranslateType(boolean value) {
      this.writeBoolean("player_lyric_translate_type", value);
   }

   public int getOldWifiQuality() {
      return this.readInt("isSetOldWifiQuality", 0);
   }

   public void setOldWifiQuality(int value) {
      this.writeInt("isSetOldWifiQuality", value);
   }

   public int getOld2GQuality() {
      return this.readInt("sSetOld2GQuality", 0);
   }

   public void setOld2GQuality(int value) {
      this.writeInt("sSetOld2GQuality", value);
   }

   public String getOaid() {
      return this.readString("OAID", "");
   }

   public void setOaid(String value) {
      this.writeString("OAID", value);
   }

   public String getSdkOaid() {
      return this.readString("SDK_OAID", "");
   }

   public void setSdkOaid(String value) {
      this.writeString("SDK_OAID", value);
   }

   public String getTaid() {
      return this.readString("TAID", "");
   }

   public void setTaid(String value) {
      this.writeString("TAID", value);
   }

   public String getAid() {
      return this.readString("AID", "");
   }

   public void setAid(String value) {
      this.writeString("AID", value);
   }

   public void incrementPlayNum() {
      if (!this.isSendDeepActiveRecord()) {
         this.setPlayNum(this.getPlayNum() + 1);
      }

   }

   public int getSearchNum() {
      return this.readInt("search_num", 0);
   }

   public boolean setSearchNum(int value) {
      return this.writeInt("search_num", value);
   }

   public int getIntValue(String key) {
      return this.readInt(key, 0);
   }

   public boolean putIntValue(String key, int value) {
      return this.writeInt(key, value);
   }

   public boolean shouldShowLyricGuide() {
      return this.readBoolean("PLYAER_GUIDE_LYRIC_GUIDE_9", true);
   }

   public boolean setLyricGuideShown(boolean value) {
      return this.writeBoolean("PLYAER_GUIDE_LYRIC_GUIDE_9", value);
   }

   public ArrayList<String> getUsedUpdatePlaylistCoverPicAccounts() {
      String saved = this.readString("used_update_playlist_cover_pic_accounts", "");
      ArrayList<String> accounts = new ArrayList<>();

      try {
         if (!TextUtils.isEmpty(saved)) {
            String[] parts = saved.split(String.valueOf('\u0007'));
            int count = parts.length;

            for(int i = 0; i < count; ++i) {
               String account = parts[i];
               if (!TextUtils.isEmpty(account)) {
                  accounts.add(account);
               }
            }
         }
      } catch (Exception e) {
         if (DebugLog.isDebug) {
            DebugLog.d("ykd", "getUsedUpdateAccounts:" + e.toString());
         }
      }

      return accounts;
   }

   // Appends the account to the stored list unless it is already there.
   public void removeCached(String account) {
      String saved = this.readString("used_update_playlist_cover_pic_accounts", "");
      boolean found = false;

      try {
         if (!TextUtils.isEmpty(saved)) {
            String[] parts = saved.split(String.valueOf('\u0007'));
            int count = parts.length;

            for(int i = 0; i < count; ++i) {
               String item = parts[i];
               if (!TextUtils.isEmpty(item) && item.equals(account)) {
                  found = true;
               }
            }
         }
      } catch (Exception e) {
         if (DebugLog.isDebug) {
            DebugLog.d("ykd", "getUsedUpdateAccounts:" + e.toString());
         }
      }

      if (!found) {
         StringBuilder builder = new StringBuilder(saved);
         builder.append(account);
         builder.append(String.valueOf('\u0007'));
         this.writeString("used_update_playlist_cover_pic_accounts", builder.toString());
         DebugLog.d("ykd", "保存在本地的帐号值：" + builder.toString());
      }

   }

   public void incrementSearchNum() {
      if (!this.isSendDeepActiveRecord()) {
         this.setSearchNum(this.getSearchNum() + 1);
      }

   }

   public long getActiveDate() {
      return this.readLong("activeDate", 0L);
   }

   public boolean setActiveDate(long value) {
      return this.writeLong("activeDate", value);
   }

   public long getGameLastId() {
      return this.readLong(UserPrefs.getValidUserId() + "game_last_id", 0L);
   }

   public boolean setGameLastId(long value) {
      return this.writeLong(UserPrefs.getValidUserId() + "game_last_id", value);
   }

   public long getGameLastIdPush() {
      return this.readLong(UserPrefs.getValidUserId() + "game_last_id_push", 0L);
   }

   public boolean setGameLastIdPush(long value) {
      String key = UserPrefs.getValidUserId() + "game_last_id_push";
      return this.getGameLastIdPush() > value ? false : this.writeLong(key, value);
   }

   public long getCoverNewInstallDate() {
      return this.readLong("coverNewInstallDate", 0L);
   }

   public boolean setCoverNewInstallDate(long value) {
      return this.writeLong("coverNewInstallDate", value);
   }

   public long getCoverInstallDateTemp() {
      return this.readLong("coverInstallDateTemp", 0L);
   }

   public boolean setCoverInstallDateTemp(long value) {
      return this.writeLong("coverInstallDateTemp", value);
   }

   public boolean isSmallAvatarMode() {
      return this.readBoolean("smallAvatarMode", true);
   }

   public long getDialogUpdatePopDate() {
      return this.readLong("dialog_update_pop_date", -1L);
   }

   public boolean setDialogUpdatePopDate(long value) {
      return this.writeLong("dialog_update_pop_date", value);
   }

   public boolean setShowMyassets(String value) {
      return this.writeString("show_myassets", value);
   }

   public String getShowMyassets() {
      return this.readString("show_myassets", "");
   }

   public boolean isFilterTime() {
      return this.readBoolean("filter_time", true);
   }

   public boolean setFilterTime(boolean value) {
      return this.writeBoolean("filter_time", value);
   }

   public String getNeedUploadFeedbackFiles() {
      return this.readString("need_upload_feedback_files", "");
   }

   public void setNeedUploadFeedbackFiles(boolean need, String files, int count) {
      this.writeString("need_upload_feedback_files", need + "_" + files + "_" + count);
   }

   public boolean isFlowMomentFollowTipsShown() {
      return this.readBoolean("flow_moment_follow_tips_shown", false);
   }

   public boolean setFlowMomentFollowTipsShown(boolean value) {
      return this.writeBoolean("flow_moment_follow_tips_shown", value);
   }

   public boolean isMiniAppPosted(long userId) {
      return this.readBoolean("mini_app_posted_uid" + String.valueOf(userId), false);
   }

   public boolean setMiniAppPosted(long userId, boolean posted) {
      return this.writeBoolean("mini_app_posted_uid" + String.valueOf(userId), posted);
   }

   public int getInstallType() {
      return this.readInt("installType", 0);
   }

   public boolean setInstallType(int value) {
      return this.writeInt("installType", value);
   }

   public int getLocalSearchMode() {
      int stored;
      int mode = stored = this.readInt("local_search_mode", 2);
      if (stored != 1) {
         mode = stored;
         if (stored != 2) {
            mode = 2;
            ExceptionReporter.getInstance().report(11663416, 1, "" + stored);
         }
      }

      return mode;
   }

   public boolean setLocalSearchMode(int value) {
      int mode = value;
      if (value != 1) {
         mode = value;
         if (value != 2) {
            mode = 2;
            ExceptionReporter.getInstance().report(11663416, 2, "" + value);
         }
      }

      return this.writeInt("local_search_mode", mode);
   }

   public long getNewInstallDate() {
      return this.readLong("newInstallDate", 0L);
   }

   public boolean setNewInstallDate(long value) {
      return this.writeLong("newInstallDate", value);
   }

   public long getInstallDate() {
      return this.readLong("installDate", 0L);
   }

   public boolean setInstallDate(long value) {
      return this.writeLong("installDate", value);
   }

   public int getAppPlayLyricType() {
      return this.readInt("app_play_lyric_type_new3", 2);
   }

   public boolean setAppPlayLyricType(int value) {
      return this.writeInt("app_play_lyric_type_new3", value);
   }

   /** The player page's photo mode the menu last chose (1: the photo full screen). */
   public boolean setPlayerPhotoMode(int mode) {
      return this.writeInt("player_photo_mode", mode);
   }

   public int getVersionCode() {
      return this.readInt("version_code", -1);
   }

   public boolean setVersionCode(int value) {
      return this.writeInt("version_code", value);
   }

   public boolean setSkinLastUsed(boolean value) {
      return this.writeBoolean("skin_last_used", value);
   }

   public boolean setAppShowingWhichView(int value) {
      return this.writeInt("app_showing_which_view", value);
   }

   public void setPendantGuideShowGuide(boolean value) {
      this.writeBoolean("pendant_guide_show_guide", value);
   }

   public void setPendantSelfShowGuide(boolean value) {
      this.writeBoolean("pendant_self_show_guide", value);
   }

   public boolean isPendantSelfShowGuide() {
      return this.readBoolean("pendant_self_show_guide", false);
   }

   public boolean isPendantCommentShowGuide() {
      return this.readBoolean("pendant_comment_show_guide", false);
   }

   public void markPendantCommentShowGuide() {
      this.writeBoolean("pendant_comment_show_guide", true);
   }

   public int getFileformatSortType() {
      return this.readInt("fileformat_sort_type_key", 1);
   }

   public boolean setLocalAudioSortType(int value) {
      return this.writeInt("local_audio_sort_type_key", value);
   }

   public int getLocalAudioSortType() {
      return this.readInt("local_audio_sort_type_key", 3);
   }

   public boolean setLocalAudioSingerSortType(int value) {
      return this.writeInt("local_audio_singer_sort_type_key", value);
   }

   public int getHistoryAudioSortType() {
      return this.readInt("history_audio_sort_type_key", 13);
   }

   public int getLocalAudioSingerSortType() {
      return this.readInt("local_audio_singer_sort_type_key", 8);
   }

   public boolean setLocalAudioAlbumSortType(int value) {
      return this.writeInt("local_audio_album_sort_type_key", value);
   }

   public int getLocalAudioAlbumSortType() {
      return this.readInt("local_audio_album_sort_type_key", 11);
   }

   public int getLocalAudioFolderSortType() {
      int stored = this.readInt("local_audio_folder_sort_type_key", 17);
      int sortType = stored;
      if (stored == 16) {
         sortType = 17;
      }

      return sortType;
   }

   public boolean setLocalAudioPlayListSortType(int value) {
      return this.writeInt("local_audio_play_list_sort_type_key", value);
   }

   public int getLocalAudioPlayListSortType() {
      return this.readInt("local_audio_play_list_sort_type_key", 19);
   }

   public boolean setMusicCloudSortType(int value) {
      return this.writeInt(this.getMusicCloudSortKey(), value);
   }

   public int getMusicCloudSortType() {
      return this.readInt(this.getMusicCloudSortKey(), 0);
   }

   private String getMusicCloudSortKey() {
      return "music_cloud_sort_type_key" + UserPrefs.getValidUserId();
   }

   public boolean setLocalAudioFolderSortType(int value) {
      return this.writeInt("local_audio_folder_sort_type_key", value);
   }

   public boolean isMatchTypeSwitchConfig() {
      return this.readBoolean("match_type_switch_config", true);
   }

   public void setMatchTypeSwitchConfig(boolean value) {
      this.writeBoolean("match_type_switch_config", value);
   }

   public void setLocalSortStatisticStateSend(long value) {
      this.writeLong("local_sort_statistic_state_send", value);
   }

   public long getLocalSortStatisticStateSend() {
      return this.readLong("local_sort_statistic_state_send", 0L);
   }

   public boolean setLocalAudioSortIsFirstCustomSort(boolean value) {
      return this.writeBoolean("local_audio_sort_is_first_custom_sort", value);
   }

   public boolean isLocalAudioSortIsFirstCustomSort() {
      return this.readBoolean("local_audio_sort_is_first_custom_sort", true);
   }

   public boolean setLocalAudioFolderHasSetCustomSort(boolean value) {
      return this.writeBoolean("local_audio_folder_has_set_custom_sort", value);
   }

   public boolean isLocalAudioFolderHasSetCustomSort() {
      return this.readBoolean("local_audio_folder_has_set_custom_sort", false);
   }

   public boolean setLocalAudioSortIsFirstPlayCountSort(boolean value) {
      return this.writeBoolean("local_audio_sort_is_first_play_count_sort", value);
   }

   public void setDownloadingNumStatisticsStateSend(long value) {
      this.writeLong("downloading_num_statistics_state_send", value);
   }

   public long getDownloadingNumStatisticsStateSend() {
      return this.readLong("downloading_num_statistics_state_send", 0L);
   }

   public void setLocalmusicNumStatisticsStateSend(long value) {
      this.writeLong("localmusic_num_statistics_state_send", value);
   }

   public long getLocalmusicNumStatisticsStateSend() {
      return this.readLong("localmusic_num_statistics_state_send", 0L);
   }

   public void setLastSplashShowTime(String value) {
      this.writeString("last_splash_show_time", value);
   }

   public String getLastSplashShowTime() {
      return this.readString("last_splash_show_time", "");
   }

   public long getLastMsgPushSwitchStatusTime() {
      return this.readLong("last_msg_push_switch_status_time", 0L);
   }

   public void setLastMsgPushSwitchStatusTime(long value) {
      this.writeLong("last_msg_push_switch_status_time", value);
   }

   public boolean setLocalNetPlaylistMerged(boolean value) {
      return this.writeBoolean("local_net_playlist_merged", value);
   }

   public boolean isLocalNetPlaylistMerged() {
      return this.readBoolean("local_net_playlist_merged", false);
   }

   public boolean setCloudlistIsLoginTips(boolean value) {
      return this.writeBoolean("cloudlist.is.login.tips", value);
   }

   public boolean isCloudlistIsLoginTips() {
      return this.readBoolean("cloudlist.is.login.tips", true);
   }

   public void setCloudGroupArrowStatus(int value) {
      this.writeInt("cloud_group_arrow_status", value);
   }

   public int getCloudGroupArrowStatus() {
      return this.readInt("cloud_group_arrow_status", 3);
   }

   public boolean isSend30DaysAliveRecord() {
      return this.readBoolean("isSend30DaysAliveRecord", false);
   }

   public boolean setSend30DaysAliveRecord(boolean value) {
      return this.writeBoolean("isSend30DaysAliveRecord", value);
   }

   public boolean isSend7DaysAliveRecord() {
      return this.readBoolean("isSend7DaysAliveRecord", false);
   }

   public boolean setSend7DaysAliveRecord(boolean value) {
      return this.writeBoolean("isSend7DaysAliveRecord", value);
   }

   public boolean isSend90DaysAliveRecord() {
      return this.readBoolean("isSend90DaysAliveRecord", false);
   }

   public boolean setSend90DaysAliveRecord(boolean value) {
      return this.writeBoolean("isSend90DaysAliveRecord", value);
   }

   public boolean isSendActiveRecord() {
      return this.readBoolean("isSendActiveRecord", false);
   }

   public boolean setSendActiveRecord(boolean value) {
      return this.writeBoolean("isSendActiveRecord", value);
   }

   public boolean isSendDeepActiveRecord() {
      return this.readBoolean("isSendDeepActiveRecord", false);
   }

   public boolean setSendDeepActiveRecord(boolean value) {
      return this.writeBoolean("isSendDeepActiveRecord", value);
   }

   public boolean isSendNewInstallRecord() {
      return this.readBoolean("isSendNewInstallRecord", false);
   }

   public boolean setSendNewInstallRecord(boolean value) {
      return this.writeBoolean("isSendNewInstallRecord", value);
   }

   public boolean setShowGuidePlay(boolean value) {
      return this.writeBoolean("is_show_guide_play", value);
   }

   public boolean setShowGuidePlayLater(boolean value) {
      this.showGuidePlayLater = value;
      return this.writeBoolean("is_show_guide_play_later", value);
   }

   public boolean setResultCancelPaths(String value) {
      return this.writeString("result_cancel_paths", value);
   }

   public String getResultCancelPaths() {
      return this.readString("result_cancel_paths", "");
   }

   public boolean setFilterPaths(String value) {
      return this.writeString("filter_paths", value);
   }

   public String getFilterPaths() {
      return this.readString("filter_paths", "");
   }

   public boolean isFirstStart() {
      return this.readBoolean("isFirstStart", true);
   }

   public boolean setFirstStart(boolean value) {
      return this.writeBoolean("isFirstStart", value);
   }

   public boolean isNewInstall() {
      return this.readBoolean("isNewInstall", true);
   }

   public boolean setNewInstall(boolean value) {
      return this.writeBoolean("isNewInstall", value);
   }

   public long getTodayUseDate() {
      return this.readLong("todayUseDate", 0L);
   }

   public boolean setTodayUseDate(long value) {
      return this.writeLong("todayUseDate", value);
   }

   public long getNewTodayUseDate() {
      return this.readLong("newTodayUseDate", 0L);
   }

   public boolean setNewTodayUseDate(long value) {
      return this.writeLong("newTodayUseDate", value);
   }

   public long getNewDAUDate() {
      return this.readLong("newDAUDate", 0L);
   }

   public boolean setNewDAUDate(long value) {
      EnvManager.setNewDauDate(value);
      return this.writeLong("newDAUDate", value);
   }

   public long getNewDAULostDate() {
      return this.readLong("newDAULostDate", 0L);
   }

   public boolean setNewDAULostDate(long value) {
      return this.writeLong("newDAULostDate", value);
   }

   public int getLastMessagePushContentId() {
      return this.readInt("last_message_push_content_id", 0);
   }

   public boolean isDisabled() {
      return false;
   }

   public boolean isRingtoneUserVailable() {
      long validTime = this.readLong("ringtone_user_vailtime", 0L);
      long now = System.currentTimeMillis();
      if (now > validTime && (now - validTime) / 86400000L <= 30L) {
         return true;
      }

      return false;
   }

   public void setNewAddKgsongs(long[] songIds) {
      if (songIds.length > 0) {
         String joined = "";

         for(int i = 0; i < songIds.length; ++i) {
            StringBuilder builder = new StringBuilder();
            builder.append(joined);
            builder.append(songIds[i]);
            builder.append(",");
            joined = builder.toString();
         }

         StringBuilder result = new StringBuilder();
         result.append(joined);
         result.append(",");
         this.writeString("new_add_kgsong", result.toString());
      }

   }

   public long[] getNewAddKgsongs() {
      String saved = this.readString("new_add_kgsong", "");
      if (saved != null) {
         if (saved.equals("")) {
            return null;
         }

         if (saved.contains(",")) {
            String[] parts = saved.split(",");
            long[] parsed = new long[parts.length];
            int start = 0;
            int count = 0;

            for(int i = 0; i < parts.length; ++i) {
               if (parts[i] != "") {
                  try {
                     parsed[i] = Long.parseLong(parts[i]);
                     ++count;
                  } catch (Exception e) {
                     DebugLog.e(e);
                  }
               }
            }

            long[] songIds = new long[count];

            for(int i = start; i < count; ++i) {
               songIds[i] = parsed[i];
            }

            return songIds;
         }
      }

      return null;
   }

   public void clearNewAddKgsongs() {
      this.writeString("new_add_kgsong", " ");
   }

   public void setPlayingBarBgClicked(boolean value) {
      this.writeBoolean("is_playing_bar_bg_clicked", value);
   }

   public void setBtnLyricToggleClicked(boolean value) {
      this.writeBoolean("is_btn_lyric_toggle_clicked", value);
   }

   public void setFirstShowFullScreenLyric(boolean value) {
      this.writeBoolean("is_first_show_full_screen_lyric", value);
   }

   public boolean isFirstShowFullScreenLyric() {
      return this.readBoolean("is_first_show_full_screen_lyric", true);
   }

   public void setFirstShowMutiLinesLyric(boolean value) {
      this.writeBoolean("is_first_show_muti_lines_lyric", value);
   }

   public boolean isFirstShowMutiLinesLyric() {
      return this.readBoolean("is_first_show_muti_lines_lyric", true);
   }

   public BackgroundStyle getAlbumScreenAvatarDft() {
      int value = this.readInt("show_album_screen_avatar_dft", BackgroundStyle.Album_SQUARE_BIG.bottomFlagIcon);
      return PlayStateHolder.getBackgroundStyle(value);
   }

   // Converts a stored ordinal into the style value for versions in the given range.
   public void fixAlbumScreenAvatarDft(long versionCode) {
      if (versionCode > 0L && versionCode < 10248L) {
         int stored = this.readInt("show_album_screen_avatar_dft", BackgroundStyle.Album.ordinal());
         int styleValue = BackgroundStyle.Album_SQUARE_BIG.bottomFlagIcon;
         if (stored == BackgroundStyle.Album.ordinal()) {
            styleValue = BackgroundStyle.Album.bottomFlagIcon;
         } else if (stored == BackgroundStyle.FullScreen.ordinal()) {
            styleValue = BackgroundStyle.FullScreen.bottomFlagIcon;
         } else if (stored == BackgroundStyle.None.ordinal()) {
            styleValue = BackgroundStyle.None.bottomFlagIcon;
         }

         this.writeInt("show_album_screen_avatar_dft", styleValue);
      }

   }

   public void setSoclipSwitchOpen(boolean value) {
      this.writeBoolean("soclip_switch_open", value);
   }

   public boolean isSoclipSwitchOpen() {
      return this.readBoolean("soclip_switch_open", false);
   }

   public void setAlbumScreenAvatarDftBeforeSoclip(BackgroundStyle style) {
      this.writeInt("show_album_screen_avatar_dft_before_soclip", style.bottomFlagIcon);
   }

   public void setAlbumScreenAvatarDftPre(BackgroundStyle style) {
      this.writeInt("show_album_screen_avatar_dft_pre", style.bottomFlagIcon);
   }

   public void setAlbumScreenAvatarDftValue(int value) {
      this.writeInt("show_album_screen_avatar_dft", value);
   }

   public void writeAll(BackgroundStyle style) {
      this.setAlbumScreenAvatarDftValue(style.bottomFlagIcon);
   }

   public Long getKaraokeChangeUuidLastSendTime() {
      return this.readLong("karaoke_change_uuid_last_sendtime", 0L);
   }

   public void setKaraokeChangeUuidLastSendTime(Long value) {
      this.writeLong("karaoke_change_uuid_last_sendtime", value);
   }

   public boolean isHasManualSwitch2GPlayQuality() {
      return this.readBoolean("has_manual_switch_2g_play_quality", false);
   }

   public boolean setHasManualSwitch2GPlayQuality(boolean value) {
      return this.writeBoolean(UserPrefs.getValidUserId() + "-has_manual_switch_2g_play_quality", value);
   }

   public boolean isHasManualSwitch2GPlayQualityForUser() {
      return this.readBoolean(UserPrefs.getValidUserId() + "-has_manual_switch_2g_play_quality", false);
   }

   public void setWifiPlayQualityFlagWithUserId(int value) {
      this.writeInt(UserPrefs.getValidUserId() + "-has_manual_switch_wifi_play_quality_flag_with_user_id", value);
   }

   public int getWifiPlayQualityFlagWithUserId() {
      return this.readInt(UserPrefs.getValidUserId() + "-has_manual_switch_wifi_play_quality_flag_with_user_id", 0);
   }

   public boolean setPlay2GQuality(int value) {
      return this.writeInt(this.getPlay2GQualityKey(), value);
   }

   public int get2GQuality() {
      boolean isVipUser;
      if (!UserPrefs.isPaidUser() && !UserPrefs.isMusicVipActive()) {
         isVipUser = false;
      } else {
         isVipUser = true;
      }

      int defaultQuality;
      if (isVipUser) {
         defaultQuality = this.getQualityFromConfig(ConfigKeys.VIP_2G_PLAY_QUALITY, QualityLevel.QUALITY_HIGHEST.getValue());
      } else {
         defaultQuality = this.getQualityFromConfig(ConfigKeys.NORMAL_2G_PLAY_QUALITY, QualityLevel.QUALITY_STANDARD.getValue());
         if (defaultQuality > QualityLevel.QUALITY_HIGHEST.getValue()) {
            defaultQuality = QualityLevel.QUALITY_HIGHEST.getValue();
         }
      }

      int quality = this.readInt(this.getPlay2GQualityKey(), defaultQuality);
      boolean manualForUser = this.isHasManualSwitch2GPlayQualityForUser();
      boolean manualSwitched;
      if (this.isHasManualSwitch2GPlayQuality() | manualForUser) {
         manualSwitched = true;
      } else {
         manualSwitched = false;
      }

      if (!manualSwitched) {
         quality = defaultQuality;
         this.setPlay2GQuality(defaultQuality);
      }

      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("get2GQuality: userMusicType=");
         builder.append(isVipUser);
         builder.append(" quality=");
         builder.append(quality);
         builder.append(" defaultConfigQuality=");
         builder.append(defaultQuality);
         builder.append(" hasManualSwitch2GPlayQuality=");
         builder.append(manualSwitched);
         DebugLog.info("musicQuality", builder.toString());
      }

      return quality;
   }

   public int getQuality() {
      return this.get2GQuality();
   }

   public boolean setPlayWifiQuality(int value) {
      return this.writeInt(this.getPlayWifiQualityKey(), value);
   }

   public int getWifiPlayQuality() {
      int defaultQuality = this.getDefaultWifiPlayQuality();
      int quality = this.readInt(this.getPlayWifiQualityKey(), defaultQuality);
      boolean manualSwitched;
      if (this.getWifiPlayQualityFlagWithUserId() == 2) {
         manualSwitched = true;
      } else {
         manualSwitched = false;
      }

      if (!manualSwitched) {
         quality = defaultQuality;
         this.setPlayWifiQuality(defaultQuality);
         if (this.getWifiPlayQualityFlagWithUserId() == 0) {
            this.setWifiPlayQualityFlagWithUserId(1);
         }
      }

      if (DebugLog.isDebug) {
         StringBuilder builder = new StringBuilder();
         builder.append("getQualityWIFIPlay:quality=");
         builder.append(quality);
         builder.append(" defaultConfigQuality=");
         builder.append(defaultQuality);
         builder.append(" getManualSwitchWifiPlayQualityFlag=");
         builder.append(manualSwitched);
         DebugLog.info("musicQuality", builder.toString());
      }

      return quality;
   }

   private int getDefaultWifiPlayQuality() {
      int isVipUser;
      if (!UserPrefs.isPaidUser() && !UserPrefs.isMusicVipActive()) {
         isVipUser = 0;
      } else {
         isVipUser = 1;
      }

      int quality;
      if (isVipUser != 0) {
         quality = this.getQualityFromConfig(ConfigKeys.VIP_WIFI_PLAY_QUALITY, QualityLevel.QUALITY_HIGHEST.getValue());
      } else {
         quality = this.getQualityFromConfig(ConfigKeys.NORMAL_WIFI_PLAY_QUALITY, QualityLevel.QUALITY_HIGHEST.getValue());
         if (quality > QualityLevel.QUALITY_HIGHEST.getValue()) {
            quality = QualityLevel.QUALITY_HIGHEST.getValue();
         }
      }

      return quality;
   }

   // A two-digit config value holds the level for the sampled users in its tens digit
   // and the level for everyone else in its units digit.
   private int getQualityFromConfig(ConfigKey key, int defaultQuality) {
      try {
         int configValue = Integer.parseInt(ConfigManager.getInstance().getConfig(key));
         int level;
         if (configValue >= 10 && configValue < 100) {
            if (this.isMusicQualityRandomHit()) {
               level = configValue / 10;
            } else {
               level = configValue % 10;
            }
         } else {
            level = configValue % 10;
         }

         if (level == 1) {
            return QualityLevel.QUALITY_LOW.getValue();
         }

         if (level == 2) {
            return QualityLevel.QUALITY_STANDARD.getValue();
         }

         if (level == 3) {
            return QualityLevel.QUALITY_HIGHEST.getValue();
         }

         if (level == 4) {
            return QualityLevel.QUALITY_SUPER.getValue();
         }
      } catch (Exception e) {
         DebugLog.e(e);
      }

      return defaultQuality;
   }

   // The config value is the percentage of users, picked by user id, that are sampled.
   private boolean isMusicQualityRandomHit() {
      String configValue = ConfigManager.getInstance().getConfig(ConfigKeys.PLAY_QUALITY_SAMPLE_PERCENT);
      boolean empty = TextUtils.isEmpty(configValue);
      boolean hit = false;
      if (!empty) {
         try {
            int percent = Integer.parseInt(configValue);
            if (percent >= 100) {
               return true;
            }

            if (UserPrefs.getValidUserId() % 100L < (long)percent) {
               hit = true;
            }
         } catch (Exception e) {
         }
      }

      return hit;
   }

   public void initWifiPlayQualityFlag() {
      if (this.getWifiPlayQualityFlagWithUserId() == 0) {
         int defaultQuality = this.getDefaultWifiPlayQuality();
         if (this.readInt(this.getPlayWifiQualityKey(), defaultQuality) > defaultQuality) {
            this.setWifiPlayQualityFlagWithUserId(2);
         } else {
            this.setWifiPlayQualityFlagWithUserId(1);
         }
      }

   }

   public boolean setAutodownloadWifiQuality(int value) {
      return this.writeInt(this.getAutodownloadWifiQualityKey(), value);
   }

   public int getAutodownloadWifiQuality() {
      return this.readInt(this.getAutodownloadWifiQualityKey(), QualityLevel.QUALITY_STANDARD.getValue());
   }

   private String getAutodownloadWifiQualityKey() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-autodownload_wifi_quality");
      return builder.toString();
   }

   public String getPlay2GQualityKey() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-play_2g_quality");
      return builder.toString();
   }

   public String getPlayWifiQualityKey() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-play_wifi_quality");
      return builder.toString();
   }

   public String getDefineMineSetting() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-definemine_setting");
      return this.readString(builder.toString(), (String)null);
   }

   public void setDefineMineSetting(String value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-definemine_setting");
      this.writeString(builder.toString(), value);
   }

   public void markHasLongClickShareLyric() {
      this.writeBoolean("has_long_click_share_lyric", true);
   }

   public long getPlayModeTime(int mode) {
      if (mode == 2) {
         return this.readLong("play_mode_twolines_time", 0L);
      } else {
         return mode == 1 ? this.readLong("play_mode_multilines_time", 0L) : this.readLong("play_mode_fullscreen_time", 0L);
      }
   }

   public boolean setPlayModeTime(int mode, long time) {
      if (mode == 2) {
         return this.writeLong("play_mode_twolines_time", time);
      } else {
         return mode == 1 ? this.writeLong("play_mode_multilines_time", time) : this.writeLong("play_mode_fullscreen_time", time);
      }
   }

   public boolean addPlayModeTime(int mode, long time) {
      if (mode == 2) {
         return this.writeLong("play_mode_twolines_time", this.readLong("play_mode_twolines_time", 0L) + time);
      } else {
         return mode == 1 ? this.writeLong("play_mode_multilines_time", this.readLong("play_mode_multilines_time", 0L) + time) : this.writeLong("play_mode_fullscreen_time", this.readLong("play_mode_fullscreen_time", 0L) + time);
      }
   }

   public int getPlayModeFrequency(int mode) {
      if (mode == 2) {
         return this.readInt("play_mode_twolines_frequency", 0);
      } else {
         return mode == 1 ? this.readInt("play_mode_multilines_frequency", 0) : this.readInt("play_mode_fullscreen_frequency", 0);
      }
   }

   public boolean setPlayModeFrequency(int mode, int frequency) {
      if (mode == 2) {
         return this.writeInt("play_mode_twolines_frequency", frequency);
      } else {
         return mode == 1 ? this.writeInt("play_mode_multilines_frequency", frequency) : this.writeInt("play_mode_fullscreen_frequency", frequency);
      }
   }

   public boolean incrementPlayModeFrequency(int mode) {
      if (mode == 2) {
         return this.writeInt("play_mode_twolines_frequency", this.readInt("play_mode_twolines_frequency", 0) + 1);
      } else {
         return mode == 1 ? this.writeInt("play_mode_multilines_frequency", this.readInt("play_mode_multilines_frequency", 0) + 1) : this.writeInt("play_mode_fullscreen_frequency", this.readInt("play_mode_fullscreen_frequency", 0) + 1);
      }
   }

   public boolean setOneKeyMatchCloseClicked(boolean value) {
      return this.writeBoolean("is_one_key_match_close_clicked", value);
   }

   public boolean isOpenOnekeyincreaseVolumn() {
      return this.readBoolean("is_open_onekeyincrease_volumn", false);
   }

   public boolean setOpenOnekeyincreaseVolumn(boolean value) {
      return this.writeBoolean("is_open_onekeyincrease_volumn", value);
   }

   public void recordOpenOnekeyincreaseVolumnTime(long time) {
      this.writeLong("open_onekeyincrease_volumn_timestamp", time);
   }

   public long getOpenOnekeyincreaseVolumnTimestamp() {
      return this.readLong("open_onekeyincrease_volumn_timestamp", Long.MIN_VALUE);
   }

   public boolean isShowOnekeyincreaseVolumnDialog() {
      return this.readBoolean("is_show_onekeyincrease_volumn_dialog", true);
   }

   public boolean isFixedSongsArtistName() {
      return this.readBoolean("fixed_songs_artist_name", false);
   }

   public boolean setFixedSongsArtistName(boolean value) {
      return this.writeBoolean("fixed_songs_artist_name", value);
   }

   public boolean isAutoScanInterrupted() {
      return this.readBoolean("is_auto_scan_interrputed", false);
   }

   public boolean setAutoScanInterrupted(boolean value) {
      return this.writeBoolean("is_auto_scan_interrputed", value);
   }

   public boolean isShowPlayerMenuSetSkinNewFlag() {
      return this.readBoolean("show_player_menu_set_skin_new_flag", false);
   }

   public boolean isShowPlayerMenuSetAlarmNewFlag() {
      return this.readBoolean("show_player_menu_set_alarm_new_flag", true);
   }

   public boolean setShowPlayerMenuSetAlarmNewFlag(boolean value) {
      return this.writeBoolean("show_player_menu_set_alarm_new_flag", value);
   }

   public boolean isKgShortVideoLyricNeedShowTips() {
      return this.readBoolean("kg_short_video_lyric_need_show_tips", true);
   }

   public boolean isShowSetSkinSuccessTipDialog() {
      return this.readBoolean("is_show_set_skin_success_tip_dialog", true);
   }

   public boolean setShowSetSkinSuccessTipDialog(boolean value) {
      return this.writeBoolean("is_show_set_skin_success_tip_dialog", value);
   }

   public void setKeysMusiccloudUploadingTips(boolean value) {
      this.writeBoolean("keys_musiccloud_uploading_tips", value);
   }

   public boolean isKeysMusiccloudUploadingTips() {
      return this.readBoolean("keys_musiccloud_uploading_tips", false);
   }

   public void recordMusiccloudUploadClickTime() {
      this.writeLong("key_save_musiccloud_upload_click_time", System.currentTimeMillis());
   }

   public long getMusiccloudUploadClickTime() {
      return this.readLong("key_save_musiccloud_upload_click_time", 0L);
   }

   public void recordMusiccloudUploadClickTimeInDownloadManager() {
      this.writeLong("key_save_musiccloud_upload_click_time_in_download_manager", System.currentTimeMillis());
   }

   public long getMusiccloudUploadClickTimeInDownloadManager() {
      return this.readLong("key_save_musiccloud_upload_click_time_in_download_manager", 0L);
   }

   public void setMusiccloudBackupBarVisibleInDownloadManager(boolean value) {
      this.writeBoolean("key_musiccloud_backup_bar_has_visible_in_download_manager", value);
   }

   public boolean isMusiccloudBackupBarVisibleInDownloadManager() {
      return this.readBoolean("key_musiccloud_backup_bar_has_visible_in_download_manager", false);
   }

   public boolean setShowOnekeyincreaseVolumnDialog(boolean value) {
      return this.writeBoolean("is_show_onekeyincrease_volumn_dialog", value);
   }

   public boolean isUncShowFirstStartDialog() {
      return this.readBoolean("unc_show_first_start_dialog", false);
   }

   public void setUncShowFirstStartDialog(boolean value) {
      this.writeBoolean("unc_show_first_start_dialog", value);
   }

   public boolean isUncShowTryCancelDialog() {
      return this.readBoolean("unc_show_try_cancel_dialog", false);
   }

   public void setUncShowTryCancelDialog(boolean value) {
      this.writeBoolean("unc_show_try_cancel_dialog", value);
   }

   public boolean isPlayerWordLyricMakerGuide() {
      return this.readBoolean("player_word_lyric_maker_guide", true);
   }

   public void setShowGoolePlayComment(boolean value) {
      this.writeBoolean("show_goole_play_comment", value);
   }

   public boolean isShowGoolePlayComment() {
      return this.readBoolean("show_goole_play_comment", false);
   }

   public boolean isSingerPhotoGuide() {
      return this.readBoolean("singer_photo_guide", true);
   }

   public boolean isShowFmbar() {
      return getInstance().readBoolean("showfmbar", false);
   }

   public void setShowFmbar(boolean value) {
      getInstance().writeBoolean("showfmbar", value);
   }

   public void setShowVipSpeedDownloadOffDialog(boolean value) {
      this.writeBoolean("show_vip_speed_download_off_dialog", value);
   }

   public void setShowUserInfoGuide(boolean value) {
      getInstance().writeBoolean("show_user_info_guide", value);
   }

   public boolean isShowUserInfoGuide() {
      return getInstance().readBoolean("show_user_info_guide", false);
   }

   public int getVolumeSavedSize() {
      return this.readInt("VOLUME_SAVED_SIZE", 0);
   }

   public void setVolumeSavedSize(int value) {
      this.writeInt("VOLUME_SAVED_SIZE", value);
   }

   public void setLastUpdateMvQuality(int value) {
      this.writeInt("last_update_mv_quality", value);
   }

   public int getLastUpdateMvQuality() {
      return this.readInt("last_update_mv_quality", -1);
   }

   public void setUgcUploadFirstTip(long value) {
      this.writeLong("ugc_upload_first_tip", value);
   }

   public long getUgcUploadFirstTip() {
      return this.readLong("ugc_upload_first_tip", 0L);
   }

   public void setMvPlayBackend(boolean value) {
      this.writeBoolean("mv_play_backend", value);
   }

   public boolean isMvPlayBackend() {
      return this.readBoolean("mv_play_backend", false);
   }

   public boolean isMvRecommandListState() {
      return this.readBoolean("mv_recommand_list_state", true);
   }

   public void setMvRecommandListState(boolean value) {
      this.writeBoolean("mv_recommand_list_state", value);
   }

   public long getLastUpdatePrivilegeTime() {
      StringBuilder builder = new StringBuilder();
      builder.append("last_update_privilege_time");
      builder.append(UserPrefs.getValidUserId());
      return this.readLong(builder.toString(), 0L);
   }

   public void setLastUpdatePrivilegeTime(long value) {
      StringBuilder builder = new StringBuilder();
      builder.append("last_update_privilege_time");
      builder.append(UserPrefs.getValidUserId());
      this.writeLong(builder.toString(), value);
   }

   public void setShowDownloadGuide(int value) {
      this.writeInt("is_show_download_guide", value);
   }

   public void setWhichValue(String value) {
      getInstance().writeString("which_", value);
   }

   public String getWhichValue() {
      return getInstance().readString("which_", "");
   }

   public boolean isPlaylistSongHasUpdate() {
      return getInstance().readBoolean("playlist_song_has_update", false);
   }

   public void setPlaylistSongHasUpdate(boolean value) {
      getInstance().writeBoolean("playlist_song_has_update", value);
   }

   public boolean isPlaylistSongUpdateFlagSet() {
      return getInstance().containsKey("playlist_song_has_update");
   }

   public boolean isWhichFlagSet(String first, String second) {
      SettingPreferences preferences = getInstance();
      StringBuilder builder = new StringBuilder();
      builder.append("which_");
      builder.append(first);
      builder.append("_");
      builder.append(second);
      return preferences.containsKey(builder.toString());
   }

   public void setWhichFlag(String first, String second) {
      SettingPreferences preferences = getInstance();
      StringBuilder builder = new StringBuilder();
      builder.append("which_");
      builder.append(first);
      builder.append("_");
      builder.append(second);
      preferences.writeBoolean(builder.toString(), true);
   }

   public void clearWhichFlag(String first, String second) {
      SettingPreferences preferences = getInstance();
      StringBuilder builder = new StringBuilder();
      builder.append("which_");
      builder.append(first);
      builder.append("_");
      builder.append(second);
      preferences.removeKey(builder.toString());
   }

   public boolean isWhichSongFlagSet(long songId) {
      SettingPreferences preferences = getInstance();
      StringBuilder builder = new StringBuilder();
      builder.append("which_song_");
      builder.append(songId);
      return preferences.containsKey(builder.toString());
   }

   public void setWhichSongFlag(long songId) {
      SettingPreferences preferences = getInstance();
      StringBuilder builder = new StringBuilder();
      builder.append("which_song_");
      builder.append(songId);
      preferences.writeBoolean(builder.toString(), true);
   }

   public long getDiscoveryBottomAdCloseTime() {
      return this.readLong("discovery_bottom_ad_close_time", 0L);
   }

   public void setDownloadHistroyFirstUpload(boolean value) {
      this.writeBoolean("download_histroy_first_upload", value);
   }

   public boolean isDownloadHistroyFirstUpload() {
      return this.readBoolean("download_histroy_first_upload", true);
   }

   public void setAudioIdentifyShowPlayerFragment(boolean value) {
      getInstance().writeBoolean("ACTION_AUDIO_IDENTIFY_SHOW_PLAYER_FRAGMENT", value);
   }

   public boolean isAudioIdentifyShowPlayerFragment() {
      return getInstance().readBoolean("ACTION_AUDIO_IDENTIFY_SHOW_PLAYER_FRAGMENT", false);
   }

   public void setSendMusicAlarmStatisticsDate(String value) {
      this.writeString("send_music_alarm_statistics_date", value);
   }

   public String getSendMusicAlarmStatisticsDate() {
      return this.readString("send_music_alarm_statistics_date", "2015-06-09");
   }

   public long getShowVipBarTime() {
      return this.readLong("show_vip_bar_time", 0L);
   }

   public void setTipsRunningRadioNew(boolean value) {
      this.writeBoolean("tips_running_radio_new", value);
   }

   public void setIsCover(boolean value) {
      this.writeBoolean("is_cover", value);
   }

   public boolean isCover() {
      return this.readBoolean("is_cover", false);
   }

   public void setUserIsStar(int value) {
      this.writeInt("user_is_star", value);
   }

   public boolean isUserStar() {
      return this.readInt("user_is_star", 0) == 1;
   }

   public void setAlbumFeeBannerShow(boolean value) {
      this.writeBoolean("is_album_fee_banner_show", value);
   }

   public boolean isAlbumFeeBannerShow() {
      return this.readBoolean("is_album_fee_banner_show", true);
   }

   public void setUgcFristUpload(boolean value) {
      this.writeBoolean("ugc_frist_upload", value);
   }

   public boolean isUgcFristUpload() {
      return this.readBoolean("ugc_frist_upload", true);
   }

   public void setEnableUgcUploadCopyright(boolean value) {
      this.writeBoolean("is_enable_ugc_upload_copyright", value);
   }

   public boolean isEnableUgcUploadCopyright() {
      return this.readBoolean("is_enable_ugc_upload_copyright", false);
   }

   public int getKanMainTabRand() {
      return this.readInt("kan_main_tab_rand", -1);
   }

   public void setKanMainTabRand(int value) {
      this.writeInt("kan_main_tab_rand", value);
   }

   public void setLastLocalmusicNum(int value) {
      this.writeInt("last_localmusic_num", value);
   }

   public int getLastLocalmusicNum() {
      return this.readInt("last_localmusic_num", -1);
   }

   public void setCurrentLocalaudioSize(int value) {
      this.writeInt("current_localaudio_size", value);
   }

   public int getCurrentLocalaudioSize() {
      return this.readInt("current_localaudio_size", -1);
   }

   public void setLastFileIsnotexitSongNum(int value) {
      this.writeInt("last_file_isnotexit_song_num", value);
   }

   public int getLastFileIsnotexitSongNum() {
      return this.readInt("last_file_isnotexit_song_num", -1);
   }

   public void setUserIdentityUploadedUid(long userId, long value) {
      this.writeLong(String.format("%s%d", "user_identity_uploaded_uid_", userId), value);
   }

   public long getUserIdentityUploadedUid(long userId) {
      return this.readLong(String.format("%s%d", "user_identity_uploaded_uid_", userId), -1L);
   }

   public void setDownloadApkPath(String name, String path) {
      StringBuilder builder = new StringBuilder();
      builder.append("download_apk_path");
      builder.append(name);
      this.writeString(builder.toString(), path);
   }

   public String getDownloadApkPath(String name) {
      StringBuilder builder = new StringBuilder();
      builder.append("download_apk_path");
      builder.append(name);
      name = builder.toString();
      return this.readString(name, (String)null);
   }

   public void setDownloadApkSize(String name, long size) {
      StringBuilder builder = new StringBuilder();
      builder.append("download_apk_size");
      builder.append(name);
      this.writeLong(builder.toString(), size);
   }

   public long getDownloadApkSize(String name) {
      StringBuilder builder = new StringBuilder();
      builder.append("download_apk_size");
      builder.append(name);
      name = builder.toString();
      return this.readLong(name, 0L);
   }

   public void setShowViperEqFirst(boolean value) {
      this.writeBoolean("is_show_viper_eq_first", value);
   }

   public boolean isShowViperEqFirst() {
      return this.readBoolean("is_show_viper_eq_first", true);
   }

   public void setEqRedHot(int value) {
      this.writeInt("eq_red_hot", value);
   }

   public int getEqRedHot(int defaultValue) {
      return this.readInt("eq_red_hot", defaultValue);
   }

   public void setEqTipsShow(int value) {
      this.writeInt("eq_tips_show", value);
   }

   public int getEqTipsShow(int defaultValue) {
      return this.readInt("eq_tips_show", defaultValue);
   }

   public void setEqNewbieRedHot(int value) {
      this.writeInt("eq_newbie_red_hot", value);
   }

   public int getEqNewbieRedHot(int defaultValue) {
      return this.readInt("eq_newbie_red_hot", defaultValue);
   }

   public void setOprateViperEq(boolean value) {
      this.writeBoolean("is_oprate_viper_eq", value);
   }

   public boolean isOprateViperEq() {
      return this.readBoolean("is_oprate_viper_eq", false);
   }

   public void setViperEqRefreshFrequence(long value) {
      this.writeLong("viper_eq_refresh_frequence", value);
   }

   public long getViperEqRefreshFrequence() {
      return this.readLong("viper_eq_refresh_frequence", 0L);
   }

   public void setViperEqRefreshTime(long value) {
      this.writeLong("viper_eq_refresh_time", value);
   }

   public long getViperEqRefreshTime() {
      return this.readLong("viper_eq_refresh_time", 0L);
   }

   public void setViperEqVersion(String value) {
      this.writeString("viper_eq_version", value);
   }

   public String getViperEqVersion() {
      return this.readString("viper_eq_version", "");
   }

   public long getSearchRecommendDataCacheTime() {
      return this.readLong("search_recommend_data_cache_time_new", 0L);
   }

   public void setSearchRecommendDataCacheTime(long value) {
      this.writeLong("search_recommend_data_cache_time_new", value);
   }

   public void setLastPlayableGuideShowed(boolean value) {
      this.writeBoolean("last_playable_guide_showed", value);
   }

   public boolean isLastPlayableGuideShowed() {
      return this.readBoolean("last_playable_guide_showed", false);
   }

   public int getKgPrePlayerMode() {
      return this.readInt("kg_pre_player_mode", -1);
   }

   public void setKgPrePlayerMode(int value) {
      this.writeInt("kg_pre_player_mode", value);
   }

   public int getKgAvatarTypeBeforeSpecialRadio() {
      return this.readInt("kg_avatar_type_before_special_radio", -1);
   }

   public void setKgAvatarTypeBeforeSpecialRadio(int value) {
      this.writeInt("kg_avatar_type_before_special_radio", value);
   }

   public long getLastClearFeeDataTime() {
      return this.readLong("last_clear_fee_data_time", 0L);
   }

   public void setLastClearFeeDataTime(long value) {
      this.writeLong("last_clear_fee_data_time", value);
   }

   public void markUpdateOldCommentsMsgInDb() {
      this.writeBoolean("has_update_old_comments_msg_in_db", true);
   }

   public boolean hasUpdateOldCommentsMsgInDb() {
      return this.readBoolean("has_update_old_comments_msg_in_db", false);
   }

   public void setInstallAppsUpdateTime(long value) {
      this.writeLong("INSTALL_APPS_UPDATE_TIME_KEY", value);
   }

   public long getInstallAppsUpdateTime() {
      return this.readLong("INSTALL_APPS_UPDATE_TIME_KEY", 0L);
   }

   public void setLastCheckTimeByRandon(long value) {
      this.writeLong("LAST_CHECK_TIME_BY_RANDON", value);
   }

   public long getLastCheckTimeByRandon() {
      return this.readLong("LAST_CHECK_TIME_BY_RANDON", 0L);
   }

   public void setInstallPackageNamesMd5(String value) {
      this.writeString("INSTALL_PACKAGE_NAMES_MD5", value);
   }

   public String getInstallPackageNamesMd5() {
      return this.readString("INSTALL_PACKAGE_NAMES_MD5", "");
   }

   public void setDataCollectSaveLivePoint(long value) {
      this.writeLong("DATA_COLLECT_SAVE_LIVE_POINT", value);
   }

   public Long getDataCollectSaveLivePoint() {
      return this.readLong("DATA_COLLECT_SAVE_LIVE_POINT", 0L);
   }

   public void setDataCollectAppResumePointTime(long value) {
      this.writeLong("DATA_COLLECT_APP_RESUME_POINT_TIME", value);
   }

   public void setDataCollectAppIsResume(boolean value) {
      this.writeBoolean("DATA_COLLECT_APP_IS_RESUME", value);
   }

   public boolean isDataCollectAppIsResume() {
      return this.readBoolean("DATA_COLLECT_APP_IS_RESUME", true);
   }

   public Long getDataCollectAppResumePointTime() {
      return this.readLong("DATA_COLLECT_APP_RESUME_POINT_TIME", 0L);
   }

   public void setHicarMainCardId(int value) {
      this.writeInt("hicar_main_card_id", value);
   }

   public int getHicarMainCardId() {
      return this.readInt("hicar_main_card_id", -1);
   }

   public boolean isMusicZoneFollowHasNewMsg(long userId) {
      if (userId == 0L) {
         return false;
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append("music_zone_follow_has_new_msg_");
         builder.append(userId);
         return this.readBoolean(builder.toString(), false);
      }
   }

   public void setMusicZoneFollowHasNewMsg(long userId, boolean value) {
      StringBuilder builder = new StringBuilder();
      builder.append("music_zone_follow_has_new_msg_");
      builder.append(userId);
      this.writeBoolean(builder.toString(), value);
   }

   public void setMusicZoneFollowCmtNewMsg(long userId, boolean value) {
      StringBuilder builder = new StringBuilder();
      builder.append("music_zone_follow_cmt_new_msg_");
      builder.append(userId);
      this.writeBoolean(builder.toString(), value);
   }

   public void setMusicZoneUnreadCount(int value) {
      this.writeInt("music_zone_unread_count", value);
   }

   public int getMusicZoneUnreadCount() {
      return this.readInt("music_zone_unread_count", 0);
   }

   public boolean isPlayqueueCover() {
      return this.readBoolean("playqueue_cover", false);
   }

   public void setPlayqueueCover(boolean value) {
      this.writeBoolean("playqueue_cover", value);
   }

   public boolean isMsgDbCover() {
      return this.readBoolean("msg_db_cover", false);
   }

   public void setMsgDbCover(boolean value) {
      this.writeBoolean("msg_db_cover", value);
   }

   public void setMsgDbCoverRetryTime(int value) {
      this.writeInt("msg_db_cover_retry_time", value);
   }

   public int getMsgDbCoverRetryTime() {
      return this.readInt("msg_db_cover_retry_time", 0);
   }

   public boolean isPlayerSharingPromotionShowed() {
      return this.readBoolean("PLAYER_SHARING_PROMOTION_SHOWED", true);
   }

   public void markPlayerSharingPromotionShowed() {
      this.writeBoolean("PLAYER_SHARING_PROMOTION_SHOWED", true);
   }

   public boolean isPlayerNewSharePositionGuideShowed() {
      return this.readBoolean("PLAYER_NEW_SHARE_POSITION_GUIDE_SHOWED", true);
   }

   public void markPlayerNewSharePositionGuideShowed() {
      this.writeBoolean("PLAYER_NEW_SHARE_POSITION_GUIDE_SHOWED", true);
   }

   public void setKeyShareToWxType(int value) {
      this.writeInt("key_share_to_wx_type", value);
   }

   public int getKeyShareToWxType() {
      return this.readInt("key_share_to_wx_type", 0);
   }

   public boolean hasClickCompleteUserinfoAccount(String account) {
      String saved = this.readString("has_click_complete_userinfo_account", "");
      if (!TextUtils.isEmpty(saved)) {
         String[] accounts = saved.split(",");
         int count = accounts.length;

         for(int i = 0; i < count; ++i) {
            String item = accounts[i];
            if (item != null && item.equals(account)) {
               return true;
            }
         }
      }

      return false;
   }

   public boolean hasTotalMatchAlbumInfo() {
      return this.readBoolean("has_total_match_album_info", false);
   }

   public void setHasTotalMatchAlbumInfo(boolean value) {
      this.writeBoolean("has_total_match_album_info", value);
   }

   public long getMusicZoneGetRecommendLastTime() {
      return this.readLong("music_zone_get_recommend_last_time", 0L);
   }

   public void recordMusicZoneGetRecommendTime() {
      this.writeLong("music_zone_get_recommend_last_time", System.currentTimeMillis());
   }

   public long getMusicZoneReportSongInfoLastTime() {
      StringBuilder builder = new StringBuilder();
      builder.append("music_zone_report_song_info_last_time");
      builder.append(UserPrefs.getValidUserId());
      return this.readLong(builder.toString(), 0L);
   }

   public void recordMusicZoneReportSongInfoTime() {
      StringBuilder builder = new StringBuilder();
      builder.append("music_zone_report_song_info_last_time");
      builder.append(UserPrefs.getValidUserId());
      this.writeLong(builder.toString(), System.currentTimeMillis());
   }

   public void clearMusicZoneReportSongInfoTime() {
      this.writeLong("music_zone_report_song_info_last_time" + UserPrefs.getValidUserId(), 0L);
   }

   public void setMusicZoneRecommendShowAnqBanner(boolean value) {
      this.writeBoolean("music_zone_recommend_show_anq_banner", value);
   }

   public boolean isMusicZoneRecommendShowLoginBar() {
      return this.readBoolean("music_zone_recommend_show_login_bar", true);
   }

   public void hideMusicZoneRecommendLoginBar() {
      this.writeBoolean("music_zone_recommend_show_login_bar", false);
   }

   public void setUserCenterGetBgTime(long value) {
      StringBuilder builder = new StringBuilder();
      builder.append("user_center_get_bg_time");
      builder.append(UserPrefs.getValidUserId());
      this.writeLong(builder.toString(), value);
   }

   public long getUserCenterGetBgTime() {
      StringBuilder builder = new StringBuilder();
      builder.append("user_center_get_bg_time");
      builder.append(UserPrefs.getValidUserId());
      return this.readLong(builder.toString(), 0L);
   }

   public void setUserCenterHasShowedBgTips(boolean value) {
      StringBuilder builder = new StringBuilder();
      builder.append("user_center_has_showed_bg_tips");
      builder.append(UserPrefs.getValidUserId());
      this.writeBoolean(builder.toString(), value);
   }

   public boolean isUserCenterHasShowedBgTips() {
      StringBuilder builder = new StringBuilder();
      builder.append("user_center_has_showed_bg_tips");
      builder.append(UserPrefs.getValidUserId());
      return this.readBoolean(builder.toString(), true);
   }

   private String getSuffix(boolean flag) {
      String suffix;
      if (flag) {
         suffix = "_g";
      } else {
         suffix = "_m";
      }

      return suffix;
   }

   public boolean isUserCenterPendantShowedTips(boolean flag) {
      StringBuilder builder = new StringBuilder();
      builder.append("user_center_pendant_showed_tips");
      builder.append(UserPrefs.getValidUserId());
      builder.append(this.getSuffix(flag));
      return this.readBoolean(builder.toString(), true);
   }

   public boolean setUserCenterPendantShowedTips(boolean value, boolean flag) {
      StringBuilder builder = new StringBuilder();
      builder.append("user_center_pendant_showed_tips");
      builder.append(UserPrefs.getValidUserId());
      builder.append(this.getSuffix(flag));
      return this.writeBoolean(builder.toString(), value);
   }

   public int getMusicZoneLastTabIndex() {
      return this.readInt("music_zone_last_tab_index", 0);
   }

   public void setMusicZoneLastTabIndex(int value) {
      this.writeInt("music_zone_last_tab_index", value);
   }

   public long getMusicZoneRecViewLastCloseTime(String prefix) {
      StringBuilder builder = new StringBuilder();
      builder.append(prefix);
      builder.append("music_zone_rec_view_last_close_time");
      builder.append(UserPrefs.getValidUserId());
      return this.readLong(builder.toString(), 0L);
   }

   public void recordMusicZoneRecViewCloseTime(String prefix) {
      StringBuilder builder = new StringBuilder();
      builder.append(prefix);
      builder.append("music_zone_rec_view_last_close_time");
      builder.append(UserPrefs.getValidUserId());
      this.writeLong(builder.toString(), System.currentTimeMillis());
   }

   public void setMyAssetReddotShow(boolean value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("my_asset_reddot_show");
      this.writeBoolean(builder.toString(), value);
   }

   public void setMyAssetEnterType(int value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("my_asset_enter_type");
      this.writeInt(builder.toString(), value);
   }

   public boolean isShowedMeetByAccidentUserInfoGuider() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("showed_meet_by_accident_user_info_guider");
      return this.readBoolean(builder.toString(), false);
   }

   public void markShowedMeetByAccidentUserInfoGuider() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("showed_meet_by_accident_user_info_guider");
      this.writeBoolean(builder.toString(), true);
   }

   public boolean setLastMainTab(int value) {
      return this.writeInt("last_main_tab", value);
   }

   public int getLastMainTab() {
      return this.readInt("last_main_tab", 1);
   }

   public boolean isKeyFilterByFileLength() {
      return this.readBoolean("key_is_filter_by_file_length", true);
   }

   public void setKeyFilterByFileLength(boolean value) {
      this.writeBoolean("key_is_filter_by_file_length", value);
   }

   public void setKeyFixMixIdFor894(boolean value) {
      this.writeBoolean("key_is_fix_mix_id_for_894", value);
   }

   public boolean isKeyFixMixIdFor894() {
      return this.readBoolean("key_is_fix_mix_id_for_894", false);
   }

   public void setBuySummaryVersion(int value) {
      this.writeInt("KEY_BUY_SUMMARY_VERSION", value);
   }

   public int getBuySummaryVersion() {
      return this.readInt("KEY_BUY_SUMMARY_VERSION", 0);
   }

   public void setKeyCoverPreVersion(long value) {
      this.writeLong("key_cover_pre_version", value);
   }

   public void setLocalSingerFocusHint(boolean value) {
      this.writeBoolean("key_is_show_local_singer_focus_hint", value);
   }

   public boolean isLocalSingerFocusHint() {
      return this.readBoolean("key_is_show_local_singer_focus_hint", false);
   }

   public void setFixLocalMusicNameForNumSuffix(boolean value) {
      this.writeBoolean("key_is_fix_lcoal_music_name_for_num_suffix", value);
   }

   public boolean isFixLocalMusicNameForNumSuffix() {
      return this.readBoolean("key_is_fix_lcoal_music_name_for_num_suffix", false);
   }

   public String getPlayKpiSession() {
      if (!this.containsKey("key_play_kpi_session")) {
         String session = KpiPlayEvent.createSessionId();
         this.setPlayKpiSession(session);
         if (DebugLog.isDebug) {
            StringBuilder builder = new StringBuilder();
            builder.append("getPlayKpiSession defaultValue: ");
            builder.append(session);
            DebugLog.info("hvr", builder.toString());
         }

         return session;
      } else {
         return this.readString("key_play_kpi_session", "");
      }
   }

   public void setPlayKpiSession(String value) {
      this.writeString("key_play_kpi_session", value);
   }

   public void setLastIntelligentMatchSwitchState(int value) {
      this.writeInt("key_last_intelligent_match_switch_state", value);
   }

   public long getLastReportIntelligentMatchTime() {
      return this.readLong("key_last_report_intelligent_match_time", 0L);
   }

   public void setLastReportIntelligentMatchTime(long value) {
      this.writeLong("key_last_report_intelligent_match_time", value);
   }

   public void setDiscoverySpecialCategoryTopFour(String value) {
      this.writeString("key_discovery_special_category_top_four", value);
   }

   public String getDiscoverySpecialCategoryTopFour() {
      return this.readString("key_discovery_special_category_top_four", "");
   }

   public void setHasFixLocalMusicAlbumName(boolean value) {
      this.writeBoolean("key_has_fix_lcoal_music_album_name", value);
   }

   public boolean hasFixLocalMusicAlbumName() {
      return this.readBoolean("key_has_fix_lcoal_music_album_name", false);
   }

   public void setAppFirstStartSendSuccessDate(String value) {
      this.writeString("app_first_start_send_success_date", value);
   }

   public String getAppFirstStartSendSuccessDate() {
      return this.readString("app_first_start_send_success_date", "");
   }

   public void recordCloseLocalRecTime() {
      this.writeLong("close_local_rec_time", System.currentTimeMillis());
   }

   public long getCloseLocalRecTime() {
      return this.readLong("close_local_rec_time", 0L);
   }

   public void recordCloseFavAudioRecTime() {
      this.writeLong("close_fav_audio_rec_time", System.currentTimeMillis());
   }

   public long getCloseFavAudioRecTime() {
      return this.readLong("close_fav_audio_rec_time", 0L);
   }

   public void recordClosePlaylistRecTime() {
      this.writeLong("close_playlist_rec_time", System.currentTimeMillis());
   }

   public long getClosePlaylistRecTime() {
      return this.readLong("close_playlist_rec_time", 0L);
   }

   public void recordCloseHistoryPlaylistRecTime() {
      this.writeLong("close_history_playlist_rec_time", System.currentTimeMillis());
   }

   public long getCloseHistoryPlaylistRecTime() {
      return this.readLong("close_history_playlist_rec_time", 0L);
   }

   public void recordCloseDownloadRecTime() {
      this.writeLong("close_download_rec_time", System.currentTimeMillis());
   }

   public long getCloseDownloadRecTime() {
      return this.readLong("close_download_rec_time", 0L);
   }

   public void recordCloseRecentRecTime() {
      this.writeLong("close_recent_rec_time", System.currentTimeMillis());
   }

   public long getCloseRecentRecTime() {
      return this.readLong("close_recent_rec_time", 0L);
   }

   public void recordCloseAssetRecTime() {
      this.writeLong("close_asset_rec_time", System.currentTimeMillis());
   }

   public long getCloseAssetRecTime() {
      return this.readLong("close_asset_rec_time", 0L);
   }

   public void clearRectypeAndTimeByPlaylist(int id) {
      StringBuilder builder = new StringBuilder();
      builder.append("save_rectype_and_time_by_playlist");
      builder.append(id);
      this.removeKey(builder.toString());
   }

   public void clearRectypeAndTimeByAudio(int id) {
      StringBuilder builder = new StringBuilder();
      builder.append("save_rectype_and_time_by_audio");
      builder.append(id);
      this.removeKey(builder.toString());
   }

   public void clearRecAlbumSingerId() {
      this.removeKey("save_rec_album_singerid");
   }

   // Stored as "<day of month>_<hash>".
   public void setSaveRecAudioHash(String hash) {
      if (TextUtils.isEmpty(hash)) {
         this.writeString("save_rec_audio_hash", "");
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(Calendar.getInstance().get(5));
         builder.append("_");
         builder.append(hash);
         this.writeString("save_rec_audio_hash", builder.toString());
      }

   }

   public String[] getSaveRecAudioHash() {
      String saved = this.readString("save_rec_audio_hash", "");
      return !saved.contains("_") ? null : saved.split("_");
   }

   public void clearSaveRecAudioHash() {
      this.removeKey("save_rec_audio_hash");
   }

   public void setKeyLocalMusicDelFileTipCheck(boolean value) {
      this.writeBoolean("key_local_music_del_file_tip_check", value);
   }

   public boolean isKeyLocalMusicDelFileTipCheck() {
      return this.readBoolean("key_local_music_del_file_tip_check", false);
   }

   public void setKeyLastFixMixIdTime(long value) {
      this.writeLong("key_last_fix_mix_id_time", value);
   }

   public long getKeyLastFixMixIdTime() {
      return this.readLong("key_last_fix_mix_id_time", 0L);
   }

   public void setKeyCheckAlbumIdTime(long value) {
      this.writeLong("key_check_album_id_time", value);
   }

   public long getKeyCheckAlbumIdTime() {
      return this.readLong("key_check_album_id_time", 0L);
   }

   public void setHasGetLocalRecovery(boolean value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("key_has_get_local_recovery");
      this.writeBoolean(builder.toString(), value);
   }

   public boolean hasGetLocalRecovery() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("key_has_get_local_recovery");
      return this.readBoolean(builder.toString(), false);
   }

   public void setHasShowLocalRecoveryHintDialog(boolean value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("key_has_show_local_recovery_hint_dialog");
      this.writeBoolean(builder.toString(), value);
   }

   public boolean hasShowLocalRecoveryHintDialog() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("key_has_show_local_recovery_hint_dialog");
      return this.readBoolean(builder.toString(), false);
   }

   /** The local music page's recovery guide bubble has been shown to this user. */
   public void setRecoveryGuideShown(boolean value) {
      this.writeBoolean(UserPrefs.getValidUserId() + "key_local_recovery_guide_shown", value);
   }

   public boolean isRecoveryGuideShown() {
      return this.readBoolean(UserPrefs.getValidUserId() + "key_local_recovery_guide_shown", false);
   }

   public void setHasLocalRecoveryNewDevice(boolean value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("key_has_local_recovery_new_device");
      this.writeBoolean(builder.toString(), value);
   }

   public boolean hasLocalRecoveryNewDevice() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("key_has_local_recovery_new_device");
      return this.readBoolean(builder.toString(), true);
   }

   public void setHasShowMusicCloudHintPopWindow(boolean value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("key_has_show_music_cloud_hint_pop_window");
      this.writeBoolean(builder.toString(), value);
   }

   public boolean hasShowMusicCloudHintPopWindow() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("key_has_show_music_cloud_hint_pop_window");
      return this.readBoolean(builder.toString(), false);
   }

   public boolean isNeedCheckLocalRecoveryHint() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("key_need_check_local_recovery_hint");
      return this.readBoolean(builder.toString(), true);
   }

   public void setHasCheckFileMixIdForMixIdZero(boolean value) {
      this.writeBoolean("key_has_check_file_mix_id_for_mix_id_zero", value);
   }

   public boolean isKeyCheckAlbumIdTimeSet() {
      return this.containsKey("key_check_album_id_time");
   }

   public int getPlayRingtoneShowShakeAnim() {
      return this.readInt("key_play_ringtone_show_shake_anim", 0);
   }

   public boolean setPlayRingtoneShowShakeAnim(int value) {
      return this.writeInt("key_play_ringtone_show_shake_anim", value);
   }

   public String getMusicSelectDialogLastPlaylists() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-key_musicselectdialog_last_playlists");
      return this.readString(builder.toString(), "");
   }

   public void setMusicSelectDialogLastPlaylists(String value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-key_musicselectdialog_last_playlists");
      this.writeString(builder.toString(), value);
   }

   public boolean isMusicSelectDialogLastPlaylistsAutoCheck() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-key_musicselectdialog_last_playlists_auto_check");
      return this.readBoolean(builder.toString(), true);
   }

   public void setMusicSelectDialogLastPlaylistsAutoCheck(boolean value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-key_musicselectdialog_last_playlists_auto_check");
      this.writeBoolean(builder.toString(), value);
   }

   public void setKgShortVideoNewLyricLineMode(int value) {
      this.writeInt("kg_short_video_new_lyric_line_mode", value);
   }

   public int getKgShortVideoNewLyricLineMode() {
      return this.readInt("kg_short_video_new_lyric_line_mode", 0);
   }

   public void setCmtPostOpusGuideShowedTimes(int value) {
      StringBuilder builder = new StringBuilder();
      builder.append("key_cmt_post_opus_guide_showed_times");
      builder.append(UserPrefs.getValidUserId());
      this.writeInt(builder.toString(), value);
   }

   public int getCmtPostOpusGuideShowedTimes() {
      StringBuilder builder = new StringBuilder();
      builder.append("key_cmt_post_opus_guide_showed_times");
      builder.append(UserPrefs.getValidUserId());
      return this.readInt(builder.toString(), 0);
   }

   public void setCmtPostOpusGuideShowedLastTime(long value) {
      StringBuilder builder = new StringBuilder();
      builder.append("key_cmt_post_opus_guide_showed_last_time");
      builder.append(UserPrefs.getValidUserId());
      this.writeLong(builder.toString(), value);
   }

   public void setSpecialShowLongClickPop(boolean value) {
      this.writeBoolean("key_special_show_long_click_pop", value);
   }

   public void setUserKumiBalance(String value) {
      this.writeString("key_user_kumi_balance", value);
   }

   public String getUserKumiBalance() {
      return this.readString("key_user_kumi_balance", "");
   }

   public boolean isHasShowQueueHistoryGuide() {
      return this.readBoolean("KEY_HAS_SHOW_QUEUE_HISTORY_GUIDE", false);
   }

   public void setHasShowQueueHistoryGuide(boolean value) {
      this.writeBoolean("KEY_HAS_SHOW_QUEUE_HISTORY_GUIDE", value);
   }

   public boolean isLyricSingleLine() {
      return this.readBoolean("key_is_lyric_single_line", false);
   }

   public void setLyricSingleLine(boolean value) {
      this.writeBoolean("key_is_lyric_single_line", value);
   }

   public int getDeskLyricAlphaValue(int defaultValue) {
      return this.readInt("key_desk_lyric_alpha_value", defaultValue);
   }

   public void setDeskLyricAlphaValue(int value) {
      this.writeInt("key_desk_lyric_alpha_value", value);
   }

   public void setLastUseEmojigroupIndex(int value) {
      this.writeInt("KEY_LASTUSE_EMOJIGROUP_INDEX", value);
   }

   public int getLastUseEmojigroupIndex() {
      return this.readInt("KEY_LASTUSE_EMOJIGROUP_INDEX", 0);
   }

   public void setQuickSelectOpusShowedDatas(String value) {
      StringBuilder builder = new StringBuilder();
      builder.append("key_quick_select_opus_showed_datas");
      builder.append(UserPrefs.getValidUserId());
      this.writeString(builder.toString(), value);
   }

   public String getQuickSelectOpusShowedDatas() {
      StringBuilder builder = new StringBuilder();
      builder.append("key_quick_select_opus_showed_datas");
      builder.append(UserPrefs.getValidUserId());
      return this.readString(builder.toString(), "");
   }

   public void setCmtMeetByAccidentShowedDatas(String value) {
      StringBuilder builder = new StringBuilder();
      builder.append("key_cmt_meet_by_accident_showed_datas");
      builder.append(UserPrefs.getValidUserId());
      this.writeString(builder.toString(), value);
   }

   public String getCmtMeetByAccidentShowedDatas() {
      StringBuilder builder = new StringBuilder();
      builder.append("key_cmt_meet_by_accident_showed_datas");
      builder.append(UserPrefs.getValidUserId());
      return this.readString(builder.toString(), "");
   }

   public boolean hasMigrateOldHistoryQueue() {
      return this.readBoolean("key_has_migrate_old_history_queue", false);
   }

   public void markMigrateOldHistoryQueue() {
      this.writeBoolean("key_has_migrate_old_history_queue", true);
   }

   public boolean isSnapchatViewDefaultVisible() {
      return this.readBoolean("key_snapchat_view_default_visible", true);
   }

   public void setStrenFeev3CheckShowBlueBar(boolean value) {
      this.writeBoolean("key_stren_feev3_check_show_blue_bar", value);
   }

   public boolean isStrenFeev3CheckShowBlueBar() {
      return this.readBoolean("key_stren_feev3_check_show_blue_bar", false);
   }

   public void setHasRevertMusicName(boolean value) {
      this.writeBoolean("KEY_HAS_REVERT_MUSIC_NAME", value);
   }

   public boolean hasRevertMusicName() {
      return this.readBoolean("KEY_HAS_REVERT_MUSIC_NAME", false);
   }

   public void setNewFontJsonString(String value) {
      this.writeString("key_new_font_json_string", value);
   }

   public String getNewFontJsonString() {
      return this.readString("key_new_font_json_string", "");
   }

   public void setCloseVideoRecommendTime(long value) {
      this.writeLong("key_close_video_recommend_time", value);
   }

   public boolean isCloseVideoRecommendActive() {
      long closeTime = this.readLong("key_close_video_recommend_time", 0L);
      return closeTime != 0L && DateUtils2.isToday(closeTime);
   }

   public void setPlayerLyricBtnRedDot(boolean value) {
      this.writeBoolean("key_player_lyric_btn_red_dot", value);
   }

   public boolean isPlayerLyricBtnRedDot() {
      return this.readBoolean("key_player_lyric_btn_red_dot", true);
   }

   public void setPlayerMenuLyricStyleRedDot(boolean value) {
      this.writeBoolean("key_player_menu_lyric_style_red_dot", value);
   }

   public boolean isPlayerMenuLyricStyleRedDot() {
      return this.readBoolean("key_player_menu_lyric_style_red_dot", true);
   }

   public void setPlayerMenuLyricFontRedDot(boolean value) {
      this.writeBoolean("key_player_menu_lyric_font_red_dot", value);
   }

   public boolean isPlayerMenuLyricFontRedDot() {
      return this.readBoolean("key_player_menu_lyric_font_red_dot", true);
   }

   public void setCommentAtUserRedDot(boolean value) {
      this.writeBoolean("key_comment_at_user_red_dot", value);
   }

   public void setCommentAddPlaylistDot(boolean value) {
      this.writeBoolean("key_comment_add_playlist_dot", value);
   }

   public boolean isCommentAddPlaylistDot() {
      return this.readBoolean("key_comment_add_playlist_dot", true);
   }

   public int getLocalPlayListAddDownloadCount() {
      return this.readInt("key_local_play_list_add_download_count", 0);
   }

   public void setLocalPlayListAddDownloadCount(int value) {
      this.writeInt("key_local_play_list_add_download_count", value);
   }

   public void setRecDailyRecPreTime(long value) {
      this.writeLong("key_rec_daily_rec_pre_time", value);
   }

   public long getRecDailyRecPreTime() {
      return this.readLong("key_rec_daily_rec_pre_time", 0L);
   }

   public void setNavigationLastSelectPlayListType(int value) {
      this.writeInt("key_navigation_last_select_play_list_type", value);
   }

   public String getRecDailyCoverLastFileName() {
      return this.readString("key_rec_daily_cover_last_file_name", "");
   }

   public void setRecDailyCoverLastFileName(String value) {
      this.writeString("key_rec_daily_cover_last_file_name", value);
   }

   public long getRecDailyCoverResUrlTime() {
      return this.readLong("key_get_rec_daily_cover_res_url_time", 0L);
   }

   public String getMineTitleExpandStatus() {
      return this.readString("key_mine_title_expand_status", "");
   }

   public void setMineTitleExpandStatus(String value) {
      this.writeString("key_mine_title_expand_status", value);
   }

   public int getNavigationLastSelectPlayListType() {
      return this.readInt("key_navigation_last_select_play_list_type", 0);
   }

   public String getThirdPageSetting() {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-third_page_setting");
      return this.readString(builder.toString(), (String)null);
   }

   public void setThirdPageSetting(String value) {
      StringBuilder builder = new StringBuilder();
      builder.append(UserPrefs.getValidUserId());
      builder.append("-third_page_setting");
      this.writeString(builder.toString(), value);
   }

   public boolean isCommentListMeetByAcAdClosed() {
      return this.readBoolean("key_comment_list_meey_by_ac_ad_closed", false);
   }

   public void markCommentListMeetByAcAdClosed() {
      this.writeBoolean("key_comment_list_meey_by_ac_ad_closed", true);
   }

   public boolean isCommentSharePanelModeNew() {
      return this.readBoolean("key_comment_share_panel_mode_new", true);
   }

   public void disableCommentSharePanelModeNew() {
      this.writeBoolean("key_comment_share_panel_mode_new", false);
   }

   public void setShortVideoGuideForAnchorShowedData(String value) {
      StringBuilder builder = new StringBuilder();
      builder.append("key_short_video_guide_for_anchor_showed_data");
      builder.append(GlobalUser.getFanxingUserId());
      this.writeString(builder.toString(), value);
   }

   public String getShortVideoGuideForAnchorShowedData() {
      StringBuilder builder = new StringBuilder();
      builder.append("key_short_video_guide_for_anchor_showed_data");
      builder.append(GlobalUser.getFanxingUserId());
      return this.readString(builder.toString(), "");
   }

   public void setMineListenSongTotalGuideHasShow(boolean value) {
      this.writeBoolean("key_mine_listen_song_total_guide_has_show", value);
   }

   public boolean isMineListenSongTotalGuideHasShow() {
      return this.readBoolean("key_mine_listen_song_total_guide_has_show", true);
   }

   public boolean isMineTabHasShowReddot() {
      return this.readBoolean("key_mine_tab_has_show_reddot", true);
   }

   public String getPostPlaylistFailedDialogShow() {
      return this.readString("key_post_playlist_failed_dialog_show", "");
   }

   public void setPostPlaylistFailedDialogShow(String value) {
      this.writeString("key_post_playlist_failed_dialog_show", value);
   }

   public String getPostRecordPlaylistFailedDialogShow() {
      return this.readString("key_post_record_playlist_failed_dialog_show", "");
   }

   public void setPostRecordPlaylistFailedDialogShow(String value) {
      this.writeString("key_post_record_playlist_failed_dialog_show", value);
   }

   public String getCacheUserFollowInfo() {
      return this.readString("key_cache_user_follow_info", "");
   }

   public void setCacheUserFollowInfo(String value) {
      this.writeString("key_cache_user_follow_info", value);
   }

   public void setCheckCorrectIntelligentMatchInfo(boolean value) {
      this.writeBoolean("key_check_correct_intelligent_match_info", value);
   }

   public boolean isCheckCorrectIntelligentMatchInfo() {
      return this.readBoolean("key_check_correct_intelligent_match_info", false);
   }

   public boolean hasReportHuaweiTrackId() {
      return this.readBoolean("key_has_report_huawei_track_id", false);
   }

   public void setHasReportHuaweiTrackId(boolean value) {
      this.writeBoolean("key_has_report_huawei_track_id", value);
   }

   public void setH5DatacacheValue(String name, int value) {
      StringBuilder builder = new StringBuilder();
      builder.append("key_h5_datacache_");
      builder.append(name);
      this.writeInt(builder.toString(), value);
   }

   public int getH5DatacacheValue(String name) {
      StringBuilder builder = new StringBuilder();
      builder.append("key_h5_datacache_");
      builder.append(name);
      return this.readInt(builder.toString(), 0);
   }

   public void recordLastGotoUserCenterTime() {
      long now = System.currentTimeMillis();
      StringBuilder builder = new StringBuilder();
      builder.append("key_last_goto_user_center_time");
      builder.append(UserPrefs.getValidUserId());
      this.writeLong(builder.toString(), now);
   }

   public long getLastGotoUserCenterTime() {
      StringBuilder builder = new StringBuilder();
      builder.append("key_last_goto_user_center_time");
      builder.append(UserPrefs.getValidUserId());
      return this.readLong(builder.toString(), 0L);
   }

   public void setDownloadEntranceGuideShown(boolean value) {
      this.writeBoolean("key_download_entrance_guide_shown", value);
   }

   public boolean isDownloadEntranceGuideShown() {
      return this.readBoolean("key_download_entrance_guide_shown", false);
   }

   public void setLocalEntranceGuideShow(boolean value) {
      this.writeBoolean("key_local_entrance_guide_show", value);
   }

   public boolean isLocalEntranceGuideShow() {
      return this.readBoolean("key_local_entrance_guide_show", false);
   }

   public boolean isFullScreenModePlayer() {
      return this.readBoolean("key_is_full_screen_mode_player", false);
   }

   public void setFullScreenModePlayer(boolean value) {
      this.writeBoolean("key_is_full_screen_mode_player", value);
   }

   /** When the karaoke app's shared uuid was last reported (elapsed realtime), 0 if never. */
   public long getKaraokeUuidReportTime() {
      return this.readLong("karaoke_uuid_report_time", 0L);
   }

   public boolean setKaraokeUuidReportTime(long time) {
      return this.writeLong("karaoke_uuid_report_time", time);
   }

   /** Whether playback was going when the service last refreshed its notification before an exit. */
   public void setExitFlag(boolean value) {
      this.writeBoolean("exit_flag", value);
   }

   /** The version code that the app had before it was installed over (setKeyCoverPreVersion); 0 if none. */
   public long getOldVersion() {
      return this.readLong("key_cover_pre_version", 0L);
   }

   public boolean setInt(String key, int value) {
      return this.writeInt(key, value);
   }

   public boolean setIntPref(String key, int value) {
      return this.writeInt(key, value);
   }

   public boolean setFloatPref(String key, float value) {
      return this.writeFloat(key, value);
   }

   public int getIntPref(String key, int defaultValue) {
      return this.readInt(key, defaultValue);
   }

   public float getFloatPref(String key, float defaultValue) {
      return this.readFloat(key, defaultValue);
   }

   public long getLongValue(String key, long defaultValue) {
      return this.readLong(key, defaultValue);
   }

   public boolean putBoolean(String key, boolean value) {
      return this.writeBoolean(key, value);
   }

   /** Whether the user closed the login guide of the "mine" page. */
   public boolean isLoginGuideClosed() {
      return this.readBoolean("key_login_guide_closed", false);
   }

   public void setLoginGuideClosed(boolean value) {
      this.writeBoolean("key_login_guide_closed", value);
   }

   /** Whether the guide to a user page's background still shows; off once the user set one. */
   public boolean isBgGuideEnabled() {
      return this.readBoolean("key_bg_guide_enabled", true);
   }

   public void setBgGuideEnabled(boolean value) {
      this.writeBoolean("key_bg_guide_enabled", value);
   }

   /** When the local songs were last counted for the statistics (ms since 1970). */
   public long getLocalMusicStatTime() {
      return this.readLong("key_local_music_stat_time", 0L);
   }

   public void setLocalMusicStatTime(long time) {
      this.writeLong("key_local_music_stat_time", time);
   }

   /** The users whose playlist covers have been sent to the cloud once. */
   public java.util.ArrayList<String> getCoverSentUserIds() {
      java.util.ArrayList<String> ids = new java.util.ArrayList<String>();
      for (String id : this.readString("key_cover_sent_user_ids", "").split(",")) {
         if (!id.isEmpty()) {
            ids.add(id);
         }
      }
      return ids;
   }

   public void addCoverSentUserId(String userId) {
      java.util.ArrayList<String> ids = getCoverSentUserIds();
      if (!ids.contains(userId)) {
         ids.add(userId);
         this.writeString("key_cover_sent_user_ids", android.text.TextUtils.join(",", ids));
      }
   }

   /** Whether the radio was cut off while it buffered (the app left in the middle of loading). */
   public boolean setFmInterrupted(boolean interrupted) {
      return this.writeBoolean("fm_interrupted", interrupted);
   }

   /** Whether the user has opened the player page. */
   public boolean setPlayerPageOpened(boolean opened) {
      return this.writeBoolean("player_page_opened", opened);
   }

   /** The player page shows its guide to the extra-full lyric at the next chance. */
   public boolean isXFullGuidePending() {
      return this.readBoolean("player_xfull_guide_pending", false);
   }

   public void setXFullGuidePending(boolean pending) {
      this.writeBoolean("player_xfull_guide_pending", pending);
   }

   /** The player page shows its guide to the full lyric at the next chance. */
   public boolean isFullGuidePending() {
      return this.readBoolean("player_full_guide_pending", false);
   }

   public void setFullGuidePending(boolean pending) {
      this.writeBoolean("player_full_guide_pending", pending);
   }

   /** The player's skin preview is on. */
   public boolean isSkinPreviewEnabled() {
      return this.readBoolean("player_skin_preview_enabled", false);
   }

   public void setSkinPreviewEnabled(boolean enabled) {
      this.writeBoolean("player_skin_preview_enabled", enabled);
   }

   /** The player's setting panel was shown once. */
   public boolean isSettingPanelShown() {
      return this.readBoolean("player_setting_panel_shown", false);
   }

   public void setSettingPanelShown(boolean shown) {
      this.writeBoolean("player_setting_panel_shown", shown);
   }

   /** The volume the player's menu last set. */
   public int getLastVolume() {
      return this.readInt("player_last_volume", -1);
   }

   public void setLastVolume(int volume) {
      this.writeInt("player_last_volume", volume);
   }

   /** The portrait (avatar) setting the player page kept. */
   public int getSavedAvatarValue() {
      return this.readInt("player_saved_avatar_value", 0);
   }

   public void saveAvatarValue(int value) {
      this.writeInt("player_saved_avatar_value", value);
   }

   /** The id of the last pushed game-chat message handled, so one pushed again is skipped. */
   public long getLastPushMsgId() {
      return this.readLong("last_push_msg_id" + UserPrefs.getValidUserId(), 0L);
   }

   public void setLastPushMsgId(long msgId) {
      this.writeLong("last_push_msg_id" + UserPrefs.getValidUserId(), msgId);
   }

   /** Whether the local message store was checked for its index once. */
   public boolean isMsgStoreIndexed() {
      return this.readBoolean("msg_store_indexed", false);
   }

   public void markMsgStoreIndexed() {
      this.writeBoolean("msg_store_indexed", true);
   }

   /** Whether the user closed the by-accident entry that a song's comment list takes among its comments. */
   public boolean isDiversionClosed() {
      return this.readBoolean("comment_diversion_closed", false);
   }

   /** The day (days since the epoch, local time) the by-accident banner of the comment list was last shown; -1: never. */
   public long getAccidentBannerDay() {
      return this.readLong("comment_accident_banner_day", -1L);
   }

   public void setAccidentBannerDay(long day) {
      this.writeLong("comment_accident_banner_day", day);
   }

   /** Whether a skin set from the player takes the fixed background picture; off by default. */
   public boolean isSkinBackgroundEnabled() {
      return this.readBoolean("skin_background_enabled", false);
   }
}
