/*
 * Builds the request parameter tables for song lookups. Each builder fills a Hashtable with
 * optional song fields, only when they are present, with text values passed through
 * EncodeUtils.encode. Both builders then add the same four entries: platform fixed at 1, the user
 * id from UserPrefs, and the device info and version name read from the application context.
 * isTypeThree is the shared check that PlayerTraceReporter uses for result type 3.
 */
package com.zaltatro.android.netmusic;

import android.text.TextUtils;

import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.Hashtable;

public class MusicReportParams {

    /**
     * 歌曲请求参数
     *
     * @param songName  歌曲名称
     * @param playSource 播放入口
     */
    public static Hashtable<String, Object> buildSongParams(String songName, PlaySource playSource) {
        Hashtable<String, Object> params = new Hashtable<>();
        // A null or empty name adds no songName key at all, rather than an empty value.
        if (!TextUtils.isEmpty(songName)) {
            params.put("songName", EncodeUtils.encode(songName));
        }
        // The entry mark is looked up from the play source's entry and added only when non-empty,
        // so a null playSource simply leaves the key out.
        if (playSource != null && !TextUtils.isEmpty(PlaySource.getEntryMark(playSource.getEntry()))) {
            params.put("entryMark", EncodeUtils.encode(PlaySource.getEntryMark(playSource.getEntry())));
        }
        params.put("platform", 1);
        params.put("kugouId", UserPrefs.getValidUserId());
        params.put("deviceInfo", DisplayUtils.getDeviceInfo(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        return params;
    }

    /**
     * Builds the same kind of table from a query entity. isNeedEncode both forces the songName key
     * and encodes its value; when it is false, the raw name is stored only if non-null, because
     * Hashtable rejects null values. Ids of zero or below are skipped: mixSongId 0 gives no
     * mixSongId key, while 42 gives mixSongId=42. A null entity yields just the four common
     * entries.
     */
    public static Hashtable<String, Object> buildSongInfoParams(FanxingQueryEntity entity, boolean isNeedEncode) {
        Hashtable<String, Object> params = new Hashtable<>();
        if (entity != null) {
            if (isNeedEncode || entity.songName != null) {
                params.put("songName", isNeedEncode ? EncodeUtils.encode(entity.songName) : entity.songName);
            }
            if (entity.mixSongId > 0) {
                params.put("mixSongId", entity.mixSongId);
            }
            if (entity.scid > 0) {
                params.put("scid", entity.scid);
            }
            if (!TextUtils.isEmpty(entity.hash)) {
                params.put("hash", entity.hash);
            }
            // Emptiness is checked on the raw entry, but the value stored is the encoded entry
            // mark derived from it.
            if (!TextUtils.isEmpty(entity.getEntry())) {
                params.put("entryMark", EncodeUtils.encode(PlaySource.getEntryMark(entity.getEntry())));
            }
        }
        params.put("platform", 1);
        params.put("kugouId", UserPrefs.getValidUserId());
        params.put("deviceInfo", DisplayUtils.getDeviceInfo(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        return params;
    }

    public static boolean isTypeThree(int type) {
        return type == 3;
    }
}
