/*
 * Decides when the followed-program list should be resynced with the server, and offers reads and
 * bulk removal of the current user's local follow list. syncUpdate compares the time since the
 * last stored sync with a configurable interval, then hands the sync itself to the shared
 * ProgramFavSyncer. cancelSync releases that syncer.
 */
package com.zaltatro.android.mymusic.program.sync;

import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.protocol.ProgramUnfavOperation;
import com.zaltatro.android.mymusic.program.entity.FavProgramResponse;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.audiobook.asset.bookrack.LocalProgramUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理电台关注本地与服务器的同步
 */
public class ProgramFollowSyncMgr {

    private volatile static ProgramFollowSyncMgr instance;

    public static ProgramFollowSyncMgr getInstance() {
        if (instance == null)
            synchronized (ProgramFollowSyncMgr.class) {
                if (instance == null) {
                    instance = new ProgramFollowSyncMgr();
                }
            }
        return instance;
    }

    private ProgramFollowSyncMgr() {
    }

    public List<LocalProgram> getLocalPrograms() {
        return loadLocalPrograms(true);
    }

    /**
     * Reads the follow table for the current valid user; with sort set to true, the list is
     * ordered by LocalProgramUtils.sortByTime.
     */
    public List<LocalProgram> loadLocalPrograms(boolean sort) {
        ArrayList<LocalProgram> programs =
                ProgramFollowDb.queryFollowList(UserPrefs.getValidUserId());
        if (sort)
            LocalProgramUtils.sortByTime(programs);
        return programs;
    }

    /**
     * Sends one unfollowAll request for the whole list and deletes those rows locally only on
     * success. It returns true only if at least one row was deleted, so a null or failed response,
     * or no deleted rows, gives false.
     */
    public boolean uploadPrograms(List<LocalProgram> programs) {
        FavProgramResponse response =
                new ProgramUnfavOperation().unfollowAll(programs);
        if (response != null && response.isSuccess()) {
            return ProgramFollowDb.deleteProgramsByIds(
                    UserPrefs.getValidUserId(), programs) > 0;
        }
        return false;
    }

    public static final ConfigKey autoSyncConfigKey = new ConfigKey("listen.otherparam.collected_fm_auto_sync_int");

    // 同步间隔分钟，单位秒
    private int getSyncIntervalSeconds() {
        // The config value is in minutes with a default of 60 * 24 = 1440, so the default interval
        // is 1440 * 60 = 86400 seconds.
        int minutes =
                ConfigManager.getInstance().getInt(autoSyncConfigKey, 60 * 24);
        return minutes * 60;
    }

    private boolean isSyncNeeded() {
        if (!UserPrefs.hasValidUser()) {
            return false;
        }
        // The stored time is in epoch seconds and is 0 when no sync has been recorded, so the
        // offset then equals the current time in seconds and a sync is due.
        long lastTime = ProgramSyncPrefs.getLastUpdateTime(UserPrefs.getValidUserId());
        long offsetSeconds = System.currentTimeMillis() / 1000 - lastTime;
        if (DebugLog.isDebug) {
            DebugLog.logDebug("ProgramFollowSyncMgr", getSyncIntervalSeconds() + "//isNeedSyncForTime.offset:" + offsetSeconds / 60);
        }
        if (offsetSeconds >= getSyncIntervalSeconds()) {
            return true;
        } else {
            return false;
        }
    }

    public void syncUpdate(boolean force) {
        if (DebugLog.isDebug)
            DebugLog.logDebug("ProgramFollowSyncMgr", "syncUpdate:" + force);

        if (!UserPrefs.hasValidUser()) {
            return;
        }

        boolean needUpdate = isSyncNeeded();
        // force skips only the interval check; it still needs a valid user and does not start a
        // sync while one is running for this user.
        if (!needUpdate && !force) {
            if (DebugLog.isDebug)
                DebugLog.logDebug("ProgramFollowSyncMgr",
                        "syncUpdate: not need auto update:" + needUpdate);
        } else if (!ProgramFavSyncer.getInstance().isSyncing()) {
            ProgramFavSyncer.getInstance().startSync();
        }
    }


    /**
     * Stops background sync work by releasing the shared syncer's presenter state.
     */
    public void cancelSync() {
        ProgramFavSyncer.getInstance().release();
    }
}
