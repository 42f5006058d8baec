/*
 * Decides whether Personal FM may sync now and, if so, loads songs on an io thread and adds them
 * to the PersonalFmPlaylist. The gate in sync checks login, an ongoing sync, a per-user daily
 * count kept as a date,count string and the time since the last sync. A sync is recorded only when
 * the loader returns at least one song.
 */
package com.zaltatro.android.app.personalfm.sync;

import android.content.Context;

import com.zaltatro.android.app.personalfm.PersonalFmSongLoader;
import com.zaltatro.android.app.personalfm.data.entity.PersonalFmSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;
import java.util.Random;

import rx.e_2;
import rx.schedulers.Schedulers;

/**
 * 私人FM同步服务
 */
public class PersonalFmSyncManager {

    /**
     * Application context from KGCommonApplication, handed to each PersonalFmSongLoader.
     */
    private Context context;
    private volatile static PersonalFmSyncManager instance;

    public static PersonalFmSyncManager getInstance() {
        if (instance == null) {
            synchronized (PersonalFmSyncManager.class) {
                if (instance == null) {
                    instance = new PersonalFmSyncManager(KGCommonApplication.getContext());
                }
            }
        }
        return instance;
    }

    private PersonalFmSyncManager(Context context) {
        this.context = context;
    }

    /**
     * 同步逻辑：
     * <p>
     * 1、未登录且非强制时不进行同步；
     * 2、当天同步次数达到5次后不再同步；
     * 3、距离上次同步的时间需超过“当天同步次数×5分钟”加一个0-1分钟的随机值。
     * <p>
     * 每次同步成功时，记录当天同步次数和当前时间，方便下次进行比较。
     *
     * @param force 是否强制同步
     */
    public void sync(final long userId, final boolean force) {
        // force skips the login, daily cap and interval checks, but not the ongoing-sync check
        // below.
        if (userId == 0 && !force) {
            return;//return,用户未登录时不进行同步服务
        }

        if (PersonalFmPlaylist.getInstance(KGCommonApplication.getContext()).isSyncing()) {
            if (DebugLog.isDebug())
                DebugLog.d("Personal-Sync", "已在同步中");

            return;//in-syncing
        }

        // 今日同步次数限制
        final String today = DateUtils2.getDateString();
        // The stored value is date,count, defaulting to 0,0. When its date is not today, count
        // stays 0, so a new day resets both the cap and the interval; a count that fails to parse
        // also counts as 0.
        String countStr = AudioEffectPreferences.getInstance().readString("KEY_PERSONAL_FM_SYNC_COUNT" + UserPrefs.getValidUserId(), "0,0");//record,count
        String[] countArray = countStr.split(",");
        int count = 0;
        if (countArray[0].equals(today)) {
            try {
                count = Integer.valueOf(countArray[1]);
            } catch (Exception e) {
                DebugLog.e(e);
            }
            if (count >= 5 && !force) {
                return;//当天已同步5次
            }
        }

        // 判断距离上次同步是否仍在间隔内
        if (isSyncedRecently(count) && !force) {
            return;//间隔内已同步
        }
        // Copied into a final local so the anonymous action can read it; the new record is this
        // count plus one.
        final int finalCount = count;
        rx.functions.Action1<String> mAction = new rx.functions.Action1<String>() {
            @Override
            public void call(String s) {
                List<PersonalFmSong> downloadSongs = loadSongs(s);
                // Count and time are written only when at least one song came back, so an empty
                // result does not hold back the next attempt.
                if (hasSongs(downloadSongs)) {
                    saveSongs(downloadSongs);

                    saveSyncRecord(today, finalCount + 1);

                    saveLastSyncTime();
                }
            }

            List<PersonalFmSong> loadSongs(String context) {
                PersonalFmSongLoader loader = new PersonalFmSongLoader(PersonalFmSyncManager.this.context);
                return loader.load();
            }
        };
        e_2.a("").b(Schedulers.io()).b(mAction);
    }

    private void saveSyncRecord(String record, int count) {
        AudioEffectPreferences.getInstance().writeString("KEY_PERSONAL_FM_SYNC_COUNT" + UserPrefs.getValidUserId(), record + "," + count);
    }

    private void saveSongs(List<PersonalFmSong> personalFmSongs) {
        // Checks the same isSyncing gate as sync again, now on the worker thread; when it holds,
        // nothing is added or saved.
        if (PersonalFmPlaylist.getInstance(KGCommonApplication.getContext()).isSyncing()) {
            if (DebugLog.isDebug())
                DebugLog.d("Personal-Sync", "已在同步中");
            return;//in-syncing
        }

        PersonalFmPlaylist playlist = PersonalFmPlaylist.getInstance(KGCommonApplication.getContext());
        playlist.addSongs(personalFmSongs);

        playlist.save();
    }

    private boolean hasSongs(List<PersonalFmSong> personalFmSongs) {
        return personalFmSongs.size() > 0;
    }

    private boolean isSyncedRecently(int count) {
        // The last sync time uses one key for all users, while the count key includes the user id.
        long lastSyncTime = AudioEffectPreferences.getInstance().readLong("KY_PERSONAL_FM_LAST_SYNC", 0L);
        int duration = 1000 * 60 * 5;//5Min by default.
        int random = new Random().nextInt(1000 * 60);//0-1Min by random
        // The wait grows with the day's count: with count 2 the last sync must be at least 600000
        // ms plus a random 0 to 59999 ms old; with count 0 only the random part remains.
        return (System.currentTimeMillis() - lastSyncTime) < (duration * count + random);//按同步次数拉长间隔
    }

    private void saveLastSyncTime() {
        AudioEffectPreferences.getInstance().writeLong("KY_PERSONAL_FM_LAST_SYNC", System.currentTimeMillis());
    }
}
