/*
 * Decides whether the fee top bar may be shown, and counts how often it is shown each day. It also
 * packs a song list into a FeeSongTopBarEntity that keeps only the songs passing
 * MusicFeeUtils.isFlagOne. canShowTopBar combines a remote switch, VIP state, a user-id sample
 * bucket and a per-user daily show limit. recordShowTimes updates, on a background thread, the
 * same per-user record that isUnderDailyLimit reads. Both build methods run the same filtering and
 * differ only in input type and in the fee type they set.
 */
package com.zaltatro.framework.musicfees.feestengtopbar;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.musicfees.feestrengthen.FeeSongTopBarEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeSongTopBarUtils {

    public static FeeSongTopBarEntity buildSongEntity(final List<KGSong> kgSongs) {
        if (kgSongs == null || kgSongs.size() == 0) {
            return null;
        }

        FeeSongTopBarEntity entity = new FeeSongTopBarEntity();
        // Fee type 1 marks an entity built from KGSong items. FeeStrengthenBarDelegate reads it to
        // pick the icon margins.
        entity.setFeeType(1);

        //提取出收费的歌曲list
        int size = kgSongs.size();
        ArrayList<KGSong> musicPkgSongListTemp = new ArrayList<KGSong>();
        // Both arrays are sized to the whole input and indexed by input position. Slots for songs
        // that fail isFlagOne stay 0 and null, so the arrays do not line up with
        // musicPkgSongListTemp.
        long[] mixIdsTemp = new long[size];
        String[] hashsTemp = new String[size];

        KGSong song;
        for (int i = 0; i < size; i++) {
            song = kgSongs.get(i);
            if (!MusicFeeUtils.isFlagOne(song.getFlags())) {
                continue;
            }
            musicPkgSongListTemp.add(song);
            mixIdsTemp[i] = song.getMixId();
            hashsTemp[i] = song.getHash();
        }
        //是否有普通歌曲
        entity.setExistNormalSong(musicPkgSongListTemp.size() == kgSongs.size() ? false : true);

        entity.setMusicPkgSongs(musicPkgSongListTemp);
        entity.setMixIds(mixIdsTemp);
        entity.setHashs(hashsTemp);

        return entity;
    }


    /**
     * 是否可以显示topbar
     */
    public static boolean canShowTopBar() {
        //收费配置的控制
        boolean result = ConfigManager.getInstance().isEnabled(ConfigKeys.FEE_TOP_BAR_ENABLED);
        //是否VIP
        if (result) {
            // Each gate returns false at once, in this order: VIP, sample bucket, daily limit. The
            // key-value store is therefore read only for non-VIP users inside the sample. When the
            // remote switch is off, result stays false and none of the gates run.
            result = !UserPrefs.isMusicVipActive();
            if (!result) {
                return false;
            }
            //userID 末尾两整数的控制
            result = fitsSampleBucket();
            if (!result) {
                return false;
            }
            //每天展示次数的控制
            result = isUnderDailyLimit();
            if (!result) {
                return false;
            }
        }
        return result;
    }

    /**
     * 记录 每日展示次数数据
     */
    public static void recordShowTimes() {
        // The read-modify-write runs on the background executor, off the caller's thread. A
        // canShowTopBar call made right after this one may still see the old count.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Both the store name and the key include the user id, so every account keeps its
                // own counter.
                KeyValueStore store = KeyValueStore.open(KGApplication.getContext(), getRecordKey());
                JSONObject jsonObject = store.getJson(getTimesKey());
                if (jsonObject == null) {
                    jsonObject = buildRecordJson(1);
                    store.putJson(getTimesKey(), jsonObject);
                } else {
                    int times = jsonObject.optInt("times");
                    long dateMills = jsonObject.optLong("date");
                    boolean isCurentDay = DateUtils2.isToday(dateMills);
                    // A record from today is incremented. A record from an earlier day is replaced
                    // with a count of 1, so yesterday's 10 shows restart at 1.
                    if (isCurentDay) {
                        times++;
                        jsonObject = buildRecordJson(times);
                        store.putJson(getTimesKey(), jsonObject);
                    } else {
                        store.remove(getTimesKey());
                        jsonObject = buildRecordJson(1);
                        store.putJson(getTimesKey(), jsonObject);
                    }
                }
            }
        });
    }


    private static String getRecordKey() {
        return "everyday_show_times_record_" + UserPrefs.getValidUserId();
    }

    private static JSONObject buildRecordJson(int showTimes) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("times", showTimes);
            // Every write stamps the current time, so a same-day increment also refreshes the date
            // that isToday later checks.
            jsonObject.put("date", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DebugLog.enabled) {
            DebugLog.log("topbar-log-", " jsonObject:" + jsonObject.toString());
        }
        return jsonObject;
    }


    private static String getTimesKey() {
        return "times_" + UserPrefs.getValidUserId();
    }

    /**
     * 是否低于每天最大展示次数
     *
     * @return true 可以展示 false 关闭
     */
    private static boolean isUnderDailyLimit() {
        KeyValueStore store = KeyValueStore.open(KGApplication.getContext(), getRecordKey());
        JSONObject jsonObject = store.getJson(getTimesKey());
        if (jsonObject == null) {
            return true;
        }
        int times = jsonObject.optInt("times");
        long dateMills = jsonObject.optLong("date");
        if (DebugLog.enabled) {
            DebugLog.log("topbar-log-", "lessTenTimesOneDay : " + times + " dateMills:" + dateMills);
        }

        // The limit comes from fee config and falls back to 10 when it is not set.
        int limitTimesOneDay = FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.TOP_BAR_DAILY_SHOW_LIMIT, 10);
        //非当天，时间次数那里都不要
        if (!DateUtils2.isToday(dateMills)) {
            store.remove(getTimesKey());
            return true;
        }
        // 判断 是否当天已经超过次数了
        return times < limitTimesOneDay;

    }


    /**
     * userID 末尾两整数
     */
    private static boolean fitsSampleBucket() {
        int userIDLastTwoNumberSample = FeeConfigManager.getInstance().getIntValue(FeeConfigKeys.USER_ID_SAMPLE);
        long userID = UserPrefs.getValidUserId();
        // Only the last two decimal digits of the user id take part in the test. For example, id
        // 123456 gives 56, which passes a sample of 30 but fails a sample of 60.
        long userIDLastTwoNumber = userID % 100;
        if (DebugLog.enabled) {
            DebugLog.debug("topbar-log-", "fitSampleNumber: userIDLastTwoNumberSample=" + userIDLastTwoNumberSample + " userID=" + userID);
        }
        return userIDLastTwoNumber >= userIDLastTwoNumberSample;
    }


    /**
     * Works like buildSongEntity for KGMusicForUI items. It converts each flagged item with
     * toKGSong and sets fee type 2 instead of 1.
     */
    public static FeeSongTopBarEntity buildUiEntity(final List<KGMusicForUI> kgSongs) {
        if (kgSongs == null || kgSongs.size() == 0) {
            return null;
        }

        FeeSongTopBarEntity entity = new FeeSongTopBarEntity();
        entity.setFeeType(2);

        //提取出收费的歌曲list
        int size = kgSongs.size();
        ArrayList<KGSong> musicPkgSongListTemp = new ArrayList<KGSong>();
        long[] mixIdsTemp = new long[size];
        String[] hashsTemp = new String[size];

        KGMusicForUI song;
        for (int i = 0; i < size; i++) {
            song = kgSongs.get(i);
            if (!MusicFeeUtils.isFlagOne(song.getFlags())) {
                continue;
            }
            musicPkgSongListTemp.add(song.toKGSong());
            mixIdsTemp[i] = song.getMixId();
            hashsTemp[i] = song.getHash();
        }
        //是否有普通歌曲
        entity.setExistNormalSong(musicPkgSongListTemp.size() == kgSongs.size() ? false : true);

        entity.setMusicPkgSongs(musicPkgSongListTemp);
        entity.setMixIds(mixIdsTemp);
        entity.setHashs(hashsTemp);

        return entity;
    }


}
