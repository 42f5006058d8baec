/*
 * Stores the long-audio and AI-reading flags, timestamps, counters and cached strings in a single
 * process-wide preference store named "long_audio_preference", reached through getInstance. Most
 * members are getter/setter pairs over one fixed key and hand their value to the readX/writeX
 * helpers inherited from BasePreference, with a default returned when nothing was written. Some
 * keys are built at call time by adding an argument (a batch number, album id, anchor id or update
 * code) so that each one gets its own entry. The check on when the recommendation card was closed
 * is the exception: it reads from SettingPreferences under a key that includes the current user
 * id, not from this store.
 */
package com.zaltatro.android.mymusic.program;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.framework.setting.comment.SettingPreferences;

/**
 * 长音频的偏好设置
 */
public class LongAudioPreference extends BasePreference {

    /**
     * Declared volatile so that a thread skipping the lock in getInstance sees a fully constructed
     * object once the field is non-null.
     */
    private static volatile LongAudioPreference instance = null;

    private LongAudioPreference(String spName) {
        super(spName);
    }

    /**
     * Double-checked locking: the first null test avoids locking once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each building a store.
     */
    public static LongAudioPreference getInstance() {
        if (instance == null) {
            synchronized (LongAudioPreference.class) {
                if (instance == null) {
                    instance = new LongAudioPreference("long_audio_preference");
                }
            }
        }
        return instance;
    }

    /** A program finished downloading: the "mine" program lists have news to show. */
    public void setProgramUpdated(boolean updated) {
        writeBoolean("long_audio.program_updated", updated);
    }

    public boolean isProgramUpdated() {
        return readBoolean("long_audio.program_updated", false);
    }

    /** The downloaded programs changed since the download list was last seen. */
    public void setDownloadUpdated(boolean updated) {
        writeBoolean("long_audio.download_updated", updated);
    }

    public boolean isDownloadUpdated() {
        return readBoolean("long_audio.download_updated", false);
    }

    public void setAiIconClicked(boolean clicked) {
        writeBoolean("ai.icon.clicked", clicked);
    }

    public boolean isAiIconClicked() {
        return readBoolean("ai.icon.clicked", false);
    }

    public void setCheckNavConfig(boolean checked) {
        writeBoolean("long_audio.check_nav_config", checked);
    }

    public void setNavNeedShowProgramMineGuide(boolean needShow) {
        writeBoolean("long_audio.nav_need_show_program_mine_guide",needShow);
    }

    public boolean isDeleteDuplicateRecentPlayRecord() {
        return readBoolean("long_audio.delete_duplicate_recent_play_record", false);
    }

    public boolean setDeleteDuplicateRecentPlayRecord(boolean needRemove) {
        // Returns whatever writeBoolean reports, so callers can react to the write result. The
        // paired getter defaults to false when the key was never written.
        return writeBoolean("long_audio.delete_duplicate_recent_play_record", needRemove);
    }

    public boolean isDeleteDuplicateListenPositionRecord() {
        return readBoolean("long_audio.delete_duplicate_listen_position_record", false);
    }

    public boolean setDeleteDuplicateListenPositionRecord(boolean needRemove) {
        return writeBoolean("long_audio.delete_duplicate_listen_position_record", needRemove);
    }

    public boolean isNeedCheckDownloadDirValid(){
        return readBoolean("long_audio.need_check_download_dir_valid", false);
    }

    public void setNeedCheckDownloadDirValid(boolean needCheck){
        writeBoolean("long_audio.need_check_download_dir_valid", needCheck);
    }

    public long getIconAnimLastRunTime() {
        // Returns 0 when no run time has been stored, which callers can take as "never run".
        return readLong("long_audio.icon_anim_last_run_time", 0);
    }

    public void setIconAnimLastRunTime(long lastRunTime) {
        writeLong("long_audio.icon_anim_last_run_time", lastRunTime);
    }

    public boolean isNeedCheckNavIconItem() {
        return readBoolean("long_audio.need_check_nav_icon_item", false);
    }

    public void setNeedCheckNavIconItem(boolean need) {
        writeBoolean("long_audio.need_check_nav_icon_item", need);
    }

    /**
     * 记录关闭本地有声推荐卡的时间
     */
    public void setCloseLocalAudiobookRecTime() {
        // Takes no argument and stamps the current wall-clock time in milliseconds. Read it back
        // with getCloseLocalAudiobookRecTime, which returns 0 if the card was never closed.
        writeLong("close_local_audiobook_rec_time", System.currentTimeMillis());
    }

    public long getCloseLocalAudiobookRecTime() {
        return readLong("close_local_audiobook_rec_time", 0);
    }

    /**
     * 记录关闭已购有声推荐卡的时间
     */
    public void setCloseLoadedAudiobookRecTime() {
        writeLong("close_loaded_audiobook_rec_time", System.currentTimeMillis());
    }

    public long getCloseLoadedAudiobookRecTime() {
        return readLong("close_loaded_audiobook_rec_time", 0);
    }

    public void removeCached(String lastBatch) {
        // Stores lastBatch under the same key that getLastAutoPopBatchNum reads, whose default is
        // an empty string.
        writeString("long_audio.last_auto_pop_batch_num", lastBatch);
    }

    public String getLastAutoPopBatchNum() {
        return readString("long_audio.last_auto_pop_batch_num", "");
    }

    public void setListenbookQualified(String lastBatch, long albumId, int version) {
        // The batch and album id are appended with no separator, so one entry exists per pair. For
        // example, lastBatch "5" with albumId 12 writes under
        // "long_audio.listenbook_qualified512".
        String inner = "long_audio.listenbook_qualified" + lastBatch + albumId;
        writeInt(inner, version);
    }

    public boolean isShowMoveGuide() {
        // Defaults to true, so the guide counts as pending until setShowMoveGuide(false) is
        // stored. The three AI-reading guide flags below use the same default.
        return readBoolean("long_audio.show_move_guide", true);
    }

    public void setShowMoveGuide(boolean isShow) {
        writeBoolean("long_audio.show_move_guide", isShow);
    }

    /**
     * AI朗读序列化
     **/
    public String getAiReadPlayAnchorConfig(int anchorId) {
        // The anchor id is put in front of the key, so each anchor has its own entry: anchorId 7
        // reads "7ai_read.play.anchor_config". "-1" is returned when nothing has been stored for
        // that anchor.
        return readString(anchorId + "ai_read.play.anchor_config", "-1");
    }

    public void readCached(int anchorId, String realAnchorConfig) {
        // Writes to the same per-anchor key that getAiReadPlayAnchorConfig reads, so the two must
        // build the key identically.
        writeString(anchorId + "ai_read.play.anchor_config", realAnchorConfig);
    }

    public String getAiReadMakeParamsConfig() {
        return readString("ai_read.make.params_config", "");
    }

    public void setAiReadMakeParamsConfig(String realParamsConfig) {
        writeString("ai_read.make.params_config", realParamsConfig);
    }

    public void setAiReadMakeClipManager(String realClipManager) {
        writeString("ai_read.make.clip_manager", realClipManager);
    }

    public String getAiReadMakeClipManager() {
        return readString("ai_read.make.clip_manager", "");
    }

    public void setAiReadMakeClipClick(boolean anchor) {
        writeBoolean("ai_read.make.clip_click", anchor);
    }

    public boolean isAiReadMakeClipClick() {
        return readBoolean("ai_read.make.clip_click", false);
    }

    public boolean isAiReadPlayingTxtGuide() {
        return readBoolean("ai_read.playing.txt.guide", true);
    }

    public void setAiReadPlayingTxtGuide(boolean show) {
        writeBoolean("ai_read.playing.txt.guide", show);
    }

    public boolean isAiReadPlayingSlideGuide() {
        return readBoolean("ai_read.playing.slide.guide", true);
    }

    public void setAiReadPlayingSlideGuide(boolean show) {
        writeBoolean("ai_read.playing.slide.guide", show);
    }

    public boolean isAiReadMainSlideGuide() {
        return readBoolean("ai_read.main.slide.guide", true);
    }

    public void setAiReadMainSlideGuide(boolean show) {
        writeBoolean("ai_read.main.slide.guide", show);
    }

    public int getLastPurchasedPaymethodSel() {
        return readInt("long_audio.last.purchased.paymethod.sel", 0);
    }

    public void setLastPurchasedPaymethodSel(int sel) {
        writeInt("long_audio.last.purchased.paymethod.sel", sel);
    }


    /******** 听书导航插卡 start ********/
    /**
     * 听书导航插卡缓存推荐到的bookIds(专辑)
     **/
    public void setNavDayrecBookIds(String upatecode, String ids) {
        // One entry per update code. getNavDayrecBookIds builds the same key and returns "" when
        // nothing was stored for that code.
        String key = "long_audio.nav_dayrec_book_ids" + upatecode;
        writeString(key, ids);
    }

    public String getNavDayrecBookIds(String upatecode) {
        String key = "long_audio.nav_dayrec_book_ids" + upatecode;
        return readString(key, "");
    }

    public void setNavRecPopCloseType(int type) {
        writeInt("long_audio.nav_rec_pop_close_type", type);
    }

    public int getNavRecPopCloseType() {
        return readInt("long_audio.nav_rec_pop_close_type", 0);
    }

    public void setLbookNavpopShowedLastTime(long sucTime) {
        writeLong("long_audio.lbook_navpop_showed_last_time", sucTime);
    }

    public long getLbookNavpopShowedLastTime() {
        return readLong("long_audio.lbook_navpop_showed_last_time", 0L);
    }
    /******** 听书导航插卡 end ********/

    public void setSaveEnterLbookModeAvatarType(int type) {
        writeInt("long_audio.save_enter_lbook_mode_AvatarType", type);
    }
    public int getSaveEnterLbookModeAvatarType() {
        // Defaults to -1 rather than 0, so an unset value can be told apart from a stored type 0.
        return readInt("long_audio.save_enter_lbook_mode_AvatarType", -1);
    }

    /**
     * 听书搜索框快搜词index
     */
    public int getAudioSearchHintIndex() {
        return readInt("audio.search.hint.index", 0);
    }

    public void setAudioSearchHintIndex(int index) {
        writeInt("audio.search.hint.index", index);
    }

    public void setCategoryRecNovelChannelSelected(int index) {
        writeInt("long_audio.category_rec_novel_channel_selected", index);
    }

    public int getCategoryRecNovelChannelSelected() {
        return readInt("long_audio.category_rec_novel_channel_selected", 0);
    }

    /**
     * 设置听书音频我的页是否显示更新状态提示
     *
     * @param needShowUpdate 是否显示更新状态
     */
    public void setMineProgramListenUpdate(boolean needShowUpdate) {
        writeBoolean("mine.program_listen_update", needShowUpdate);
    }


    /**
     * 读取听书音频收藏入口关闭运营卡的时间
     */
    public long getProgramRecCloseTime() {
        // Read from SettingPreferences, not this store, and keyed by the valid user id, so each
        // account keeps its own close time. Returns 0 if none was stored.
        return SettingPreferences.getInstance()
                .readLong(KEY_PROGRAM_REC_CLOSE_TIME + UserPrefs.getValidUserId(), 0L);
    }


    /**
     * 听书收藏入口关闭运营卡推荐内容，是否在一周内
     */
    public boolean isProgramRecentlyClosed() {
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in an int before it is widened to
        // long.
        final long INTERVAL_TIME = 7 * 24 * 60 * 60 * 1000; // 7天
        final long closeTime = getProgramRecCloseTime();
        final long curTime = System.currentTimeMillis();
        // For a close 3 days ago the difference is 259,200,000 < 604,800,000, giving true. With no
        // stored time closeTime is 0, so the difference is the whole epoch time and the result is
        // false.
        return curTime - closeTime < INTERVAL_TIME;
    }

    public boolean isProgramDownloadTime() {
        return readBoolean(KEY_PROGRAM_DOWNLOAD_TIME, false);
    }

    public void setProgramDownloadTime(boolean isDownloadTime) {
        writeBoolean(KEY_PROGRAM_DOWNLOAD_TIME, isDownloadTime);
    }

    public boolean isProgramZoneTime() {
        return readBoolean(KEY_PROGRAM_ZONE_TIME, false);
    }

    public void setProgramZoneTime(boolean isZoneTime) {
        writeBoolean(KEY_PROGRAM_ZONE_TIME, isZoneTime);
    }

    /**
     * These key constants are shared by the getter/setter pairs above. KEY_PROGRAM_REC_CLOSE_TIME
     * is only a prefix to which the user id is added.
     */
    private static final String KEY_PROGRAM_DOWNLOAD_TIME = "key_program_download_time";
    private static final String KEY_PROGRAM_ZONE_TIME = "key_program_zone_time";
    private static final String KEY_PROGRAM_REC_CLOSE_TIME = "key_program_rec_close_time";
}
