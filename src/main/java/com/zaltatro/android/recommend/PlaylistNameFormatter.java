/*
 * Looks up the names of the user's playlists that hold given songs or that have given global ids,
 * and uses them to fill the display text of special items. fillShowFormat gathers one lookup key
 * per item. queryPlaylistNames reads a global-id map from the playlist provider, then runs a raw
 * join of playlists, playlist songs and songs. The resulting map, keyed by global id, hash or mix
 * id, feeds String.format on each item's pattern. Queries go through the content resolver, so
 * fillShowFormat refuses to run on the main thread.
 */
package com.zaltatro.android.recommend;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistProviderUris;
import com.zaltatro.framework.database.TableNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PlaylistNameFormatter {
    private String cachedSongFields;

    /**
     * Builds the joined column list once per instance; it includes the hash, name, mix_id and
     * global_id columns that queryPlaylistNames reads back by name.
     */
    private String getSongFields() {
        if (cachedSongFields == null) {
            cachedSongFields = "kugou_songs.display_name" + "," + "kugou_songs." + TableNames.getHashColumnName() + ","
                    + "kugou_songs.mix_id" + "," + "kugou_songs._id" + "," + "kugou_songs.sid" + "," + "playlistsong.addtime" + "," + "playlistsong.last_user_manual_operate_time"
                    + "," + "kugou_playlists.global_id"
                    + "," + "kugou_playlists.name";
        }
        return cachedSongFields;
    }

    /**
     * 按mixId、hash和globalId查询所在歌单的名称
     */
    public HashMap<Object, String> queryPlaylistNames(Collection<Long> mixIdList, Collection<String> hashList,
                                                      Collection<String> globalList) {
        HashMap<Object, String> map = new HashMap<>();
        // Picks which playlist type the join selects, depending on whether a valid user is signed
        // in; the value is bound as the first selection argument.
        int type = 0;
        if (!UserPrefs.hasValidUser()) {
            type = 1;
        } else {
            type = 2;
        }
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs = new String[]{String.valueOf(type)};
        StringBuilder mixsb = new StringBuilder();

        if (mixIdList != null && mixIdList.size() > 0) {
            for (Long mixid : mixIdList) {
                mixsb.append(mixid);
                mixsb.append(",");
            }
            // Drops the trailing comma, so ids 3 and 9 give "3,9"; with no ids the builder stays
            // empty.
            mixsb.deleteCharAt(mixsb.length() - 1);
        }
        StringBuilder hashsb = new StringBuilder();

        if (hashList != null && hashList.size() > 0) {
            for (String hash : hashList) {
                hashsb.append("'");
                // Single quotes are doubled before the value is wrapped in quotes, so c'd becomes
                // 'c''d' inside the IN list.
                hashsb.append(String.valueOf(hash).replace("'", "''"));
                hashsb.append("'");
                hashsb.append(",");
            }
            hashsb.deleteCharAt(hashsb.length() - 1);
        }

        StringBuilder globalSb = new StringBuilder();

        if (globalList != null && globalList.size() > 0) {
            for (String global : globalList) {
                globalSb.append("'");
                globalSb.append(String.valueOf(global).replace("'", "''"));
                globalSb.append("'");
                globalSb.append(",");
            }
            globalSb.deleteCharAt(globalSb.length() - 1);
        }

        // Global ids get their own provider query first. Names found here are put before the join
        // runs, so later rows not named 我喜欢 cannot replace them.
        if (globalSb.length() > 0) {
            Cursor cursor = null;
            String newSql = "kugou_playlists.global_id in (" + globalSb.toString() + ")";
            try {
                Context context = KGCommonApplication.getContext();
                cursor = context.getContentResolver().query(PlaylistProviderUris.PLAYLIST_URI,
                        new String[]{"global_id", "name"}, newSql, null, null);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String globalId = cursor.getString(cursor.getColumnIndexOrThrow("global_id"));
                    map.put(globalId, name);
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        // 1 表示本地，2 表示用户
        selection.append("type");
        selection.append("=?");
        selection.append(" AND ");
        selection.append("kugou_playlists.list_type = 0");
        selection.append(" AND ( ");
        selection.append("kugou_songs.mix_id");
        selection.append(" in (");
        selection.append(mixsb.toString());
        selection.append(")");
        selection.append(" OR ");

        selection.append("kugou_songs." + TableNames.getHashColumnName());
        selection.append(" in (");
        selection.append(hashsb.toString());
        selection.append(")");
        selection.append(")");
        // For a signed-in user, rows are limited to the accounts from KGPlayListDao. Their ids are
        // appended after the type argument to match the extra placeholders.
        if (type == 2) {
            KGPlayListDao.AccountSelection playListDaoInfo = getPlayListDaoInfo();
            selection.append(" AND ");
            selection
                    .append("userAccount");
            selection.append(" in (" + playListDaoInfo.placeholders + ")");
            selectionArgs = KGPlayListDao.SelectionArgs.append(selectionArgs, playListDaoInfo.accountIds);
        }


        // Rows come newest first by last manual operation time, which the first-wins filling below
        // depends on.
        String sqlQuery = "select " + getSongFields() + " from " + "kugou_playlists"
                + " join " + "playlistsong" + " on " + "kugou_playlists._id = playlistsong.plistid"
                + " join " + "kugou_songs" + " on " + "playlistsong.songid = kugou_songs._id" + " where " + selection.toString() + " order by "
                + "playlistsong.last_user_manual_operate_time"
                + " DESC";


        Cursor query = null;
        try {
            // The join is skipped when neither hashes nor mix ids were given, leaving only the
            // global-id results.
            if (hashsb.length() > 0 || mixsb.length() > 0) {
                Context context = KGCommonApplication.getContext();
                query = context.getContentResolver().query(PlaylistProviderUris.RAW_QUERY_URI, null, sqlQuery,
                        selectionArgs, null);
                while (query.moveToNext()) {
                    String hash = query.getString(query.getColumnIndexOrThrow(TableNames.getHashColumnName()));
                    String name = query.getString(query.getColumnIndexOrThrow("name"));
                    long mixId = query.getLong(query.getColumnIndexOrThrow("mix_id"));
                    String globalId = query.getString(query.getColumnIndexOrThrow("global_id"));
                    /**“我喜欢”歌单直接覆盖*/
                    if ("我喜欢".equals(name)) {
                        map.put(hash, name);
                        map.put(mixId, name);
                        map.put(globalId,name);
                    } else {
                        // Other playlists only fill keys that are still missing. Because rows are
                        // ordered newest first, each hash, mix id and global id keeps the most
                        // recently operated playlist's name unless a 我喜欢 row overrides it. Mix ids
                        // go in as Long keys, hashes and global ids as String keys.
                        if (!map.containsKey(globalId)) {
                            map.put(globalId, name);
                        }
                        if (!map.containsKey(hash)) {
                            map.put(hash, name);
                        }
                        if (!map.containsKey(mixId)) {
                            map.put(mixId, name);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any query or column error is logged, and whatever was already collected is returned.
            DebugLog.printException(e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return map;
    }

    /**
     * 获取当前用户
     */
    public static KGPlayListDao.AccountSelection getPlayListDaoInfo() {
        return KGPlayListDao.getAccountSelection();
    }

    public static void fillShowFormat(Collection<? extends CategorySpecialResult.SpecialItem> specialItems) {
        // Both queries hit the content resolver, so this must run off the main thread.
        AppUtils.checkNotMainThread();
        ArrayList<Long> mixIds = new ArrayList<>();
        ArrayList<String> hashes = new ArrayList<>();
        ArrayList<String> globalIds = new ArrayList<>();
        if (specialItems != null) {
            for (CategorySpecialResult.SpecialItem item : specialItems) {
                if (!TextUtils.isEmpty(item.showFormat)) {
                    // Each item contributes one key, preferring global id, then mix id, then hash;
                    // only global ids are de-duplicated here.
                    if (!TextUtils.isEmpty(item.showFormatGlobal) && !globalIds.contains(item.showFormatGlobal)) {
                        globalIds.add(item.showFormatGlobal);
                    } else if (item.showFormatMixId > 0) {
                        mixIds.add(item.showFormatMixId);
                    } else if (!TextUtils.isEmpty(item.showFormatHash)) {
                        hashes.add(item.showFormatHash);
                    }
                }
            }

            PlaylistNameFormatter formatter = new PlaylistNameFormatter();

            HashMap<Object, String> names = formatter.queryPlaylistNames(mixIds, hashes, globalIds);
            for (CategorySpecialResult.SpecialItem item : specialItems) {
                if (!TextUtils.isEmpty(item.showFormat)) {
                    String playName = "";
                    // The lookup uses the same priority as collection, so an item's name comes
                    // from the key it was queued under.
                    if (!TextUtils.isEmpty(item.showFormatGlobal)) {
                        playName = names.get(item.showFormatGlobal);
                    } else if (item.showFormatMixId > 0) {
                        playName = names.get(item.showFormatMixId);
                    } else if (!TextUtils.isEmpty(item.showFormatHash)) {
                        playName = names.get(item.showFormatHash);
                    }
                    if (!TextUtils.isEmpty(playName)) {
                        // With showFormat "From %s" and name "Road trip", show becomes "From Road
                        // trip". The format fields are then cleared so a later call skips the
                        // item, while items without a found name keep their pattern for another
                        // try.
                        item.show = String.format(item.showFormat, playName);
                        item.showFormat = null;
                        item.showFormatMixId = 0;
                        item.showFormatHash = null;
                        item.showFormatGlobal = null;
                    }
                }
            }
        }
    }

}
