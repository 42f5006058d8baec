/*
 * Fills in a recommendation source's time with the latest of three timestamps looked up by the
 * song's hash: when it was added locally, its play record time, and its newest playlist addition
 * time. Each lookup returns 0 when it finds nothing, and the item's time is overwritten only when
 * the maximum is positive. The playlist lookup builds raw SQL joining playlists, their songs and
 * the songs table, and runs it through RawQueryProvider via the content resolver.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.content.Context;
import android.database.Cursor;

import com.zaltatro.android.app.personalfm.data.PersonalFmDao;
import com.zaltatro.android.app.personalfm.data.PersonalFmModel;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.RecommendSource.Entity.SourceItem;
import com.zaltatro.android.mymusic.config.FlowZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.RawQueryProvider;
import com.zaltatro.framework.database.SongColumns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecommendSourceHelper {

    /**
     * Of these columns, only addtime is read back from the cursor.
     */
    private static final String SOURCE_COLUMNS = "kugou_songs.display_name,kugou_songs." + SongColumns.hashColumn()
            + ",playlistsong.addtime,playlistsong.last_user_manual_operate_time,kugou_playlists.name";

    public static void fixRecommendSource(SourceItem sourceItem) {
        fillSourceTimes(sourceItem);
    }

    /**
     * 取本地、播放、收藏时间中最晚者作为推荐源时间
     */
    private static void fillSourceTimes(SourceItem sourceItem) {
        long lastLocalTime = getLastLocalTime(sourceItem.getHash());
        long lastPlayedTime = getLastPlayedTime(sourceItem.getHash());
        long lastAddTime = queryLastAddTime(sourceItem.getHash());

        // Example: local 1000, played 5000 and added 3000 gives 5000. If all three are 0, the item
        // keeps whatever time it already had.
        long time = Math.max(lastLocalTime, Math.max(lastPlayedTime, lastAddTime));
        if (DebugLog.isEnabled()) {
            DebugLog.log("fix_net_recommend_source",
                    "补全推荐源信息：文件名 = " + sourceItem.getFileName() + "; hash = " +
                            sourceItem.getHash() +
                            "本地时间 = " + formatTime(lastLocalTime) + ";播放时间 = " + formatTime(lastPlayedTime) +
                            "；收藏时间 = " + formatTime(lastAddTime));
        }


        if (time > 0) {
            sourceItem.setTime(time);
        }
    }

    /**
     * Builds a new formatter on every call, using the default locale and time zone; an input of 0
     * formats as the epoch instant in that zone.
     */
    public static String formatTime(long time) {
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(time));
    }

    private static long queryLastAddTime(String hash) {
        StringBuilder selection = new StringBuilder();
        // A positive valid user id selects list type 2 and limits rows to that account's
        // playlists. Otherwise list type 1 is used, with the create_type/name condition below.
        boolean isUserVip = UserPrefs.getValidUserId() > 0;
        int listType = isUserVip ? 2 : 1;

        // The first two arguments bind the type and hash placeholders in that order. The
        // positive-id branch appends the account ids, whose count must match the placeholders it
        // adds.
        String[] selectionArgs = new String[]{
                String.valueOf(listType),
                hash
        };
        selection.append("type")
                .append("=?")
                .append(" AND ")
                .append("kugou_songs." + SongColumns.hashColumn())
                .append("=?");

        if (isUserVip) {
            KGPlayListDao.AccountSelection playlistIdMapping = KGPlayListDao.getAccountSelection();
            selection.append(" AND ").append("userAccount").append(" in (" + playlistIdMapping.placeholders + ")");
            selection.append(" AND ");
            selection.append("kugou_playlists.list_type = 0");
            selection.append(" AND ");
            selection.append("kugou_playlists.name NOT LIKE \"每日歌曲推荐%\"");
            selectionArgs = KGPlayListDao.SelectionArgs.append(selectionArgs, playlistIdMapping.accountIds);

        } else {
            Context context = KGCommonApplication.getContext();
            // Rows match when the list has create_type 2 or is named exactly as this localized
            // resource string.
            String virtualList = context.getString(R.string.recommend_virtual_list_name);

            selection.append(" AND (")
                    .append("create_type")
                    .append("=")
                    .append(2)
                    .append(" OR ")
                    .append("name")
                    .append(" = " + "'" + virtualList + "'")
                    .append(" )");

        }


        String sql = "select " + SOURCE_COLUMNS +
                " from " + "kugou_playlists" +
                " join " + "playlistsong" +
                " on " + "kugou_playlists._id = playlistsong.plistid" +
                " join " + "kugou_songs" +
                " on " + "playlistsong.songid = kugou_songs._id" +
                " where " + selection.toString() +
                " order by " + "playlistsong.addtime" + " DESC" +
                " LIMIT 100";
        Cursor cursor = null;
        long lastAddTime = 0L;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(RawQueryProvider.CONTENT_URI, null, sql, selectionArgs, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    lastAddTime = Math.max(cursor.getLong(cursor.getColumnIndexOrThrow("addtime")), lastAddTime);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();

            }

        }
        return lastAddTime;
    }

    private static long getLastLocalTime(String hash) {
        long time = 0;
        // Takes the latest added time among all local copies sharing the hash. Null entries are
        // skipped, and an empty list gives 0.
        List<LocalMusic> localMusicList = LocalMusicDao.getSameMusicList(hash);
        for (LocalMusic music : localMusicList) {
            if (music != null && music.getAddedTime() > time) {
                time = music.getAddedTime();
            }
        }
        return time;
    }

    private static long getLastPlayedTime(String hash) {
        PersonalFmModel.PlayRecord record = PersonalFmDao.findRecord(hash);

        // Both branches return the record's play time, so the flow-zone and source-flag check does
        // not change the result; with no record the method returns 0.
        if (record != null) {
            if (FlowZoneUtils.enabled && record.getSourceFlag() > 0) {
                return record.getPlayTime();

            } else {
                return record.getPlayTime();
            }

        } else {
            return 0;
        }
    }
}
